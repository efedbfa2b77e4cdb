/*
 * Callback receiving either the encoded path of a chosen photo or an error string.
 */
package app.photo;

public interface PhotoChooseCallback {
    void onPhotoChosen(String photoPath);
    void onPhotoError(String error);
}
