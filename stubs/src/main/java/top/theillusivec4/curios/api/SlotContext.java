// Stand-in for top.theillusivec4 (not served by any registry): only what quasium calls.
package top.theillusivec4.curios.api;

public class SlotContext {
}
