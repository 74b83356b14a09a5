package com.dorrador.tracknblog.events;

import com.dorrador.tracknblog.social.SocialWidget;

/**
 * A social widget changed. widget is null when the listeners should read the widgets again.
 */
public class SocialWidgetEvent {

    public final SocialWidget widget;

    public SocialWidgetEvent(SocialWidget widget) {
        this.widget = widget;
    }
}
