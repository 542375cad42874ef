/*
 * An item that owns an ordered list of child items, shares its scale factor with them and searches
 * its subtree by name.
 */
package app.scene;

import android.graphics.Point;
import android.graphics.PointF;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class ContainerItem extends Item {
    /**
     * The loader inserts at index 0, so list order is the reverse of document order.
     */
    ArrayList<Item> children = new ArrayList<>();

    ContainerItem(String n, PointF p, Point s) {
        super(n, p, s);
    }

    public void setScale(Float s) {
        // Assigns the field on this item and its direct children only, so the children of a nested
        // container keep their earlier scale.
        scale = s;
        for (Item item : children) {
            item.scale = s;
        }
    }

    public Float getScale() {
        return scale;
    }

    int childCount() {
        return children.size();
    }

    void addChild(Item item, int index) {
        children.add(index, item);
    }

    Item getChild(int index) {
        Item child = null;
        // An index at or past the count gives null instead of an exception.
        if (index < childCount()) {
            child = children.get(index);
        }
        return child;
    }

    @Override
    @Nullable
    Item findItem(String targetName) {
        // Depth-first: this item is checked before any child and children are tried in list order,
        // so the first match found wins.
        Item target = null;
        if (name.equals(targetName)) {
            target = this;
        } else {
            for (Item child : children) {
                target = child.findItem(targetName);
                if (target != null) {
                    break;
                }
            }
        }
        return target;
    }
}
