package se.norlefen.aclient.items;

public interface Selectable2 {
    public boolean isFocusable();
    public boolean isEditable();
}
