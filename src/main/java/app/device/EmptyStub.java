/*
 * Declares an empty class whose only member is a no-argument constructor.
 */
package app.device;

public class EmptyStub {

    public EmptyStub() {
    }
}
