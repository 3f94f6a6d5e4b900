// Stand-in for the Meridian indoor location SDK's EditorKey (not served by any registry): an id with an
// optional parent key (placemark -> map -> app).
package com.arubanetworks.meridian.editor;

public class EditorKey {
    private final String id;
    private final EditorKey parent;

    public EditorKey(String id, EditorKey parent) {
        this.id = id;
        this.parent = parent;
    }

    public String getId() {
        return id;
    }

    public EditorKey getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EditorKey)) return false;
        EditorKey k = (EditorKey) o;
        return (id == null ? k.id == null : id.equals(k.id)) && (parent == null ? k.parent == null : parent.equals(k.parent));
    }

    @Override
    public int hashCode() {
        return (id == null ? 0 : id.hashCode()) * 31 + (parent == null ? 0 : parent.hashCode());
    }

    @Override
    public String toString() {
        return parent == null ? id : parent + "/" + id;
    }
}
