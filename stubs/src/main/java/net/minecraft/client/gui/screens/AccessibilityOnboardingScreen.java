// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class AccessibilityOnboardingScreen extends Screen {
    public AccessibilityOnboardingScreen() {
        super(Component.translatable("accessibility.onboarding.screen.title"));
    }
}
