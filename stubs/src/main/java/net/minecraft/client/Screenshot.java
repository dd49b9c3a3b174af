// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client;

import java.io.File;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.network.chat.Component;

// Nothing is drawn, so no picture is taken; the callback is told so.
public class Screenshot {
    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> messageConsumer) {
        messageConsumer.accept(Component.literal("no screenshot in the stand-in: " + name));
    }
}
