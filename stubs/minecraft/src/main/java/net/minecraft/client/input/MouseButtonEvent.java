package net.minecraft.client.input;

/** Stand-in for a mouse click sent to a screen, in GUI coordinates. */
public record MouseButtonEvent(double x, double y, int button) {
}
