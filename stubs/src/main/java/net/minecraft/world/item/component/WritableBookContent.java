// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.network.Filterable;

/** The pages of a book and quill, as written. */
public record WritableBookContent(List<Filterable<String>> pages) {
    public static final WritableBookContent EMPTY = new WritableBookContent(List.of());

    public WritableBookContent(List<Filterable<String>> pages) {
        this.pages = List.copyOf(pages);
    }

    public Stream<String> getPages(boolean filtered) {
        return this.pages.stream().map(page -> page.get(filtered));
    }
}
