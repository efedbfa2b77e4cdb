/*
 * Holds one push message's id, title, content, route and param as strings. The five-argument
 * constructor sets all of them, while the no-argument one leaves every field null. There are only
 * getters, so no shown code changes a field after construction.
 */
package com.zenvivo.voicebox.pushlibrary.push.dto;

import java.io.Serializable;

/**
 * A parsed push message. Serializable because it travels as the "PUSH_DATA" intent extra.
 */
public class PushMessage implements Serializable {
    private String id;
    private String title;
    private String content;
    private String route;
    private String param;

    public PushMessage() {
    }

    public PushMessage(String id, String title, String content, String route, String param) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.route = route;
        this.param = param;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getRoute() {
        return route;
    }

    public String getParam() {
        return param;
    }

    @Override
    public String toString() {
        // Concatenation turns a null field into the text null, so an empty message prints
        // id='null' and the same for the other four fields.
        return "PushMessage{id='" + id + "', title='" + title + "', content='" + content
                + "', route='" + route + "', param='" + param + "'}";
    }
}
