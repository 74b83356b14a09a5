package com.dorrador.tracknblog.events;

import com.dorrador.tracknblog.widget.Widget;

/**
 * A widget computed a new value.
 */
public class WidgetEvent {

    public final Widget widget;

    public WidgetEvent(Widget widget) {
        this.widget = widget;
    }
}
