// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
