package net.minecraft.client.renderer.state.level;

/** Stand-in for the camera's render state; the stand-in's camera carries no state. */
public class CameraRenderState {
}
