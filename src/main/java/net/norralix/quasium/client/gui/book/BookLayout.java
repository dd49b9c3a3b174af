package net.norralix.quasium.client.gui.book;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * The book's vertical measure, separated from its drawing so it can be tested
 * without a font.
 */
public final class BookLayout {
    private BookLayout() {
    }

    /**
     * Flows pieces into pages: the first page holds {@code firstPage} pixels,
     * every later one {@code laterPages}. Gaps are dropped at the start of a page
     * and at the end of the last one.
     *
     * <p>A page always holds at least one piece, however tall: a block a page
     * cannot hold must overflow rather than never be seen.
     */
    public static <T> List<List<T>> paginate(final List<T> pieces, final ToIntFunction<T> height,
                                             final Predicate<T> isGap, final int firstPage, final int laterPages) {
        final List<List<T>> pages = new ArrayList<>();
        List<T> page = new ArrayList<>();
        int used = 0;
        for (final T piece : pieces) {
            final boolean gap = isGap.test(piece);
            if (gap && page.isEmpty()) {
                continue; // a page never starts on a gap
            }
            // The first page's budget applies only until a page has been flushed.
            final int limit = pages.isEmpty() ? firstPage : laterPages;
            final int size = height.applyAsInt(piece);
            // Breaks only when the page already holds something, so an oversized piece sits alone.
            // With limit 100, used 95 and a 10-px line, the line starts the next page.
            if (used + size > limit && !page.isEmpty()) {
                pages.add(page);
                page = new ArrayList<>();
                used = 0;
                // A gap that forced the break is dropped rather than opening the next page.
                if (gap) {
                    continue;
                }
            }
            page.add(piece);
            used += size;
        }
        // The last page does not end on gaps.
        while (!page.isEmpty() && isGap.test(page.get(page.size() - 1))) {
            page.remove(page.size() - 1);
        }
        // A page never starts on a gap, so trimming cannot empty a filled page. Empty input still
        // yields one empty page.
        if (!page.isEmpty() || pages.isEmpty()) {
            pages.add(page);
        }
        return pages;
    }
}
