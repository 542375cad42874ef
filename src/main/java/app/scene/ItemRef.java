/*
 * Pairs a dot-separated item path with the properties to apply to that item, plus optional subItem
 * and alias names.
 */
package app.scene;

import android.support.annotation.Nullable;

/*
An ItemRef object is basically a pointer to an item defined in an item collection.
*/
public class ItemRef {
    public String path;
    public ItemProperties properties;
    @Nullable public String subItem;
    @Nullable public String alias;

    public ItemRef(String path, ItemProperties properties) {
        this.path = path;
        this.properties = properties;
    }

    @Nullable String getRootName() {
        String rootName = null;
        // A null or empty path gives null. Otherwise the result is the text before the first dot,
        // so "scene.panel.icon" gives "scene" and a path without dots is returned whole.
        if (path != null && !"".equals(path)) {
            rootName = path.split("\\.")[0];
        }
        return rootName;
    }

    @Override
    public String toString() {
        String s = "path: " + path;
        if (subItem != null) s += ", subItem: " + subItem;
        if (alias != null) s += ", alias: " + alias;
        return s;
    }
}
