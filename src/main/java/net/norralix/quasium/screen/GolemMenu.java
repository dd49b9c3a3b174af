package net.norralix.quasium.screen;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.golem.CalloudGolemEntity;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.GolemJob;
import net.norralix.quasium.golem.GolemMood;
import net.norralix.quasium.golem.GolemProfile;
import net.norralix.quasium.golem.WorkerGolem;

import org.jetbrains.annotations.Nullable;

/** Server side handler data that creates the slots and communicates data. */
public class GolemMenu extends AbstractContainerMenu {

    /**
     * Button ids sent from the screen through handleInventoryButtonClick and dispatched in
     * clickMenuButton. Changing a value changes which action a client click triggers.
     */
    public static final int PET_BUTTON = 0;
    public static final int HERD_LESS = 1;
    public static final int HERD_MORE = 2;
    public static final int REFILL_NOW = 3;
    public static final int REFILL_TOGGLE = 4;

    /** Feeder x in the gui, shared with the screen. */
    public static final int FEEDER_X = 64;
    /** Feeder y in the gui, shared with the screen. */
    public static final int FEEDER_Y = 72;
    /** Top row of the player's main inventory. */
    public static final int INVENTORY_Y = 104;

    /**
     * Encodes the status lines. writeOpening writes them after the golem id, and the client
     * constructor reads them in that same order.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<Component>> STATUS_CODEC =
            ComponentSerialization.TRUSTED_STREAM_CODEC.apply(ByteBufCodecs.list());
    // First player inventory slot, after the feeder and tool slots.
    private static final int INVENTORY_START = 2;
    /**
     * 2 golem slots plus 27 main inventory slots, so the hotbar starts at menu slot 29 and runs to
     * 37.
     */
    private static final int HOTBAR_START = 29;
    // Fixed-point scale for syncing the golem's mood meter.
    private static final int METER_SCALE = 10;
    // Axe outline on the empty tool slot.
    private static final ResourceLocation EMPTY_TOOL =
            ResourceLocation.withDefaultNamespace("item/empty_slot_axe");
    // resync the golem's profile to the client about once a second.
    private static final int PROFILE_TICKS = 20;

    /**
     * Null on the client when the entity id from the opening buffer isn't loaded.
     */
    @Nullable
    private final WorkerGolem golem;
    private final Player viewer;
    /**
     * Eight synced ints, one per getter below. Indices 6 and 7 apply only to clay and calloud
     * golems and otherwise stay 0.
     */
    private final ContainerData data = new SimpleContainerData(8);
    private final List<Component> status;
    /**
     * Starts as EMPTY, so the first profile that differs from it is sent.
     */
    private GolemProfile profile = GolemProfile.EMPTY;
    /**
     * Counts down once per broadcast. Starting at 0 makes the first broadcast send right away,
     * since --0 is -1.
     */
    private int profileWait;

    /**
     * The care tab's slots are active until showTab is called.
     */
    private boolean careShown = true;
    private boolean workShown;

    /** Client-side: reads the golem id and the status lines from the opening buffer. */
    public GolemMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The feeder and hand handlers here are throwaway; slot sync fills them from the server.
        // The id must be read before the status lines to match writeOpening.
        this(containerId, inventory,
                inventory.player.level().getEntity(buf.readVarInt()) instanceof WorkerGolem found
                        ? found : null,
                WorkerGolem.newFeeder(), new ItemStackHandler(1),
                STATUS_CODEC.decode(buf));
    }

    /** Populates the menu with slots from the given golem. */
    public GolemMenu(int containerId, Inventory inventory, WorkerGolem golem) {
        // The server has no status lines; only the client's tooltip uses them.
        this(containerId, inventory, golem, golem.feeder(), golem.hand(), List.of());
    }

    private GolemMenu(int containerId, Inventory inventory, @Nullable WorkerGolem golem,
            IItemHandler feeder, IItemHandler hand, List<Component> status) {
        super(ModMenuTypes.GOLEM_MENU.get(), containerId);
        this.golem = golem;
        this.viewer = inventory.player;
        this.status = status;
        // Lay out the feeder & tool slots.
        // player inventory after, in matching positions per tab.
        addSlot(new SlotItemHandler(feeder, 0, FEEDER_X, FEEDER_Y) {
            @Override
            public boolean isActive() {
                return careShown;
            }
        });
        // Shares the feeder's position. The care and work flags keep only one of the two slots
        // active at a time.
        addSlot(new SlotItemHandler(hand, 0, FEEDER_X, FEEDER_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // only tools go in the hand slot.
                return GolemJob.isTool(stack);
            }

            @Override
            public boolean isActive() {
                return workShown;
            }
        }.setBackground(InventoryMenu.BLOCK_ATLAS, EMPTY_TOOL));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 become menu slots 2 to 28, at an 18 pixel pitch.
                addSlot(playerSlot(inventory, column + row * 9 + 9, 8 + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0 to 8 become menu slots 29 to 37. 58 is three rows of 18 plus a 4
            // pixel gap.
            addSlot(playerSlot(inventory, column, 8 + column * 18, INVENTORY_Y + 58));
        }
        // Registered before readGolem so the first sync already carries the golem's values.
        addDataSlots(data);
        readGolem();
    }

    /**
     * Player slots are hidden on the marks and journal tabs, where the list panes cover that area.
     */
    private Slot playerSlot(Container inventory, int index, int x, int y) {
        return new Slot(inventory, index, x, y) {
            @Override
            public boolean isActive() {
                return careShown || workShown;
            }
        };
    }

    /** Writes the opening data: the golem's entity id, then the status lines. */
    public static void writeOpening(RegistryFriendlyByteBuf buf, WorkerGolem golem,
            List<Component> status) {
        // The order must match the client constructor: the id first, then the status.
        buf.writeVarInt(golem.getId());
        STATUS_CODEC.encode(buf, status);
    }

    /** The golem this menu shows, or null if it wasn't found. */
    @Nullable
    public WorkerGolem golem() {
        return golem;
    }

    /** Client-side golem information for the tooltip. */
    public List<Component> status() {
        return status;
    }

    /** Latest profile for the marks and journal panes. */
    public GolemProfile profile() {
        return profile;
    }

    /** Client-side only. Called after the gui has a profile payload. */
    public void receive(GolemProfile received) {
        profile = received;
    }

    /** Makes the next broadcast check the profile right away. */
    public void resendProfile() {
        profileWait = 0;
    }

    /** Sets which slots are active for the shown tab. */
    public void showTab(boolean care, boolean work) {
        careShown = care;
        workShown = work;
    }

    /** Golems happiness. */
    public float meter() {
        // The meter travels as a tenth-precision int. For example, 42.37 is sent as 424 and read
        // back as 42.4.
        return data.get(0) / (float) METER_SCALE;
    }

    public int productivity() {
        return data.get(1);
    }

    public int misses() {
        return data.get(2);
    }

    public int streak() {
        return data.get(3);
    }

    public int petCooldown() {
        return data.get(4);
    }

    public int state() {
        // Never below 1, because the slot reads 0 before the first sync and the screen indexes
        // colors by state minus 1.
        return Math.max(1, data.get(5));
    }

    public int herdLimit() {
        return data.get(6);
    }

    public boolean refillPaused() {
        return data.get(7) != 0;
    }

    /** Puts the golem's mood info into the synced data on each broadcast. */
    private void readGolem() {
        // Only the server writes these values. On the client the level isn't a ServerLevel, so the
        // synced values are left alone.
        if (golem == null || !(golem.level() instanceof ServerLevel)) {
            return;
        }
        GolemMood mood = golem.mood();
        data.set(0, Math.round(mood.meter()  * METER_SCALE ));
        data.set(1, mood.productivity());
        data.set(2, mood.misses());
        data.set(3, mood.streak());
        data.set(4, golem.petCooldown());
        data.set(5, mood.state());
        if (golem instanceof ClayGolemEntity clay) data.set(6, clay.herdLimit());
        if (golem instanceof CalloudGolemEntity calloud) data.set(7, calloud.refillPaused() ? 1 : 0);
    }

    /** Resync golems profile data. Only occurs every second, and only when it changed. */
    private void sendProfile() {
        // Runs only for a server player. With PROFILE_TICKS at 20, it checks once every 20
        // broadcasts.
        if (golem == null || !(viewer instanceof ServerPlayer player) || --profileWait > 0) {
            return;
        }
        profileWait = PROFILE_TICKS;
        GolemProfile fresh = GolemProfile.of(containerId, golem, player);
        // An unchanged profile isn't sent, but the wait still restarts.
        if (fresh.equals(profile)) {
            return;
        }
        profile = fresh;
        PacketDistributor.sendToPlayer(player, profile);
    }

    @Override
    public void broadcastChanges() {
        // Filled before super so changed values go out in this same broadcast.
        readGolem();
        sendProfile();
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Every button requires an owner. Unknown ids and the wrong golem type return false.
        if (golem == null || !golem.isOwnedBy(player)) {
            return false;
        }
        return switch (id) {
            case PET_BUTTON -> golem.pet(player);
            case HERD_LESS, HERD_MORE -> golem instanceof ClayGolemEntity clay
                    && clay.adjustHerd(id == HERD_MORE);
            case REFILL_NOW -> golem instanceof CalloudGolemEntity calloud && calloud.requestRefill();
            case REFILL_TOGGLE -> golem instanceof CalloudGolemEntity calloud && calloud.toggleRefill();
            default -> false;
        };
    }

    /** shift-click between the golem's slots and the player inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        boolean fits;
        if (index < INVENTORY_START) {
            // Shift click moves gui slot in the player inventory.
            fits = moveItemStackTo(stack, INVENTORY_START, slots.size(), true);
        } else {
            // Try the feeder and tool slots first, then swap between main inventory and hotbar.
            fits = moveItemStackTo(stack, 0, 2, false)
                    || (index < HOTBAR_START
                    ? moveItemStackTo(stack, HOTBAR_START, slots.size(), false)
                    : moveItemStackTo(stack, INVENTORY_START, HOTBAR_START, false));
        }
        // Returning EMPTY ends the shift-click repeat loop.
        if (!fits) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, stack);
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu when the golem is missing or dead, or more than 4 blocks away.
        return golem != null && golem.isAlive() && player.canInteractWithEntity(golem, 4);
    }
}
