package net.minecraft.world.item;

/** Stand-in for an item stack: a worn piece with its durability and armor points. */
public class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(0, 0, 0);

    private final int maxDamage;
    private final int damage;
    private final int armor;

    public ItemStack(int maxDamage, int damage, int armor) {
        this.maxDamage = maxDamage;
        this.damage = damage;
        this.armor = armor;
    }

    public boolean isEmpty() {
        // Only the shared EMPTY counts as empty, so a stack made here with all zeros is not; the
        // game also treats air or a count of zero as empty.
        return this == EMPTY;
    }

    public boolean isDamageableItem() {
        return maxDamage > 0;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public int getDamageValue() {
        return damage;
    }

    public int armor() {
        return armor;
    }
}
