// Stand-in for dev.emi (not served by any registry): the recording side the host runs the plugins against.
package dev.emi.emi.api.recording;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.api.widget.WidgetHolder;

/** Records the widgets a recipe adds to a page of the given size. */
public class RecordedWidgets implements WidgetHolder {
    private final int width;
    private final int height;
    private final List<Widget> widgets = new ArrayList<>();

    public RecordedWidgets(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public <T extends Widget> T add(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<Widget> widgets() {
        return Collections.unmodifiableList(widgets);
    }

    public <T extends Widget> List<T> widgets(Class<T> kind) {
        return widgets.stream().filter(kind::isInstance).map(kind::cast).toList();
    }
}
