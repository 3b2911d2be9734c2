// Part of the Minecraft stand-in (stubs/minecraft), not the game itself.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Stand-in for the game renderer. A frame: the FOV, the view bob, the hand (bobbed again), the HUD
 * over a world, then the open screen. Nothing reaches a GPU; the GUI goes into an image.
 */
public class GameRenderer {

    private final Minecraft minecraft;
    private float fov;
    private boolean viewBobbed;
    private boolean handBobbed;
    private GuiGraphicsExtractor lastFrame;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(DeltaTracker tracker) {
        CameraRenderState camera = new CameraRenderState();
        fov = getFov(camera, tracker.partialTick(), true);
        PoseStack view = new PoseStack();
        bobView(camera, view);
        viewBobbed = view.moved();
        renderItemInHand(camera, tracker.partialTick(), new Matrix4f());

        GuiGraphicsExtractor context = new GuiGraphicsExtractor(
                minecraft.getWindow().guiWidth(), minecraft.getWindow().guiHeight());
        if (minecraft.level != null) {
            minecraft.gui.hud.render(context, tracker);
        }
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            int mouseX = (int) minecraft.getWindow().mouseX();
            int mouseY = (int) minecraft.getWindow().mouseY();
            screen.extractBackground(context, mouseX, mouseY, tracker.partialTick());
            screen.extractRenderState(context, mouseX, mouseY, tracker.partialTick());
        }
        lastFrame = context;
    }

    private float getFov(CameraRenderState camera, float tickDelta, boolean changingFov) {
        // Always 70 here, while the game derives the field of view from the FOV setting and the
        // player's modifiers.
        return 70.0F;
    }

    private void bobView(CameraRenderState camera, PoseStack matrices) {
        // This shifts the pose on every call, whatever the player's movement or the view-bobbing
        // setting, which in the game decide the bob.
        matrices.translate(0.0F, -0.05F, 0.0F);
    }

    private void renderItemInHand(CameraRenderState camera, float tickDelta, Matrix4fc projection) {
        PoseStack hand = new PoseStack();
        bobView(camera, hand);
        handBobbed = hand.moved();
    }

    public float fov() {
        return fov;
    }

    public boolean viewBobbed() {
        return viewBobbed;
    }

    public boolean handBobbed() {
        return handBobbed;
    }

    public GuiGraphicsExtractor lastFrame() {
        return lastFrame;
    }
}
