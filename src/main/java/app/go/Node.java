/*
 * Node holds per-node annotations: marks, a separate list of labels, scene item references and an
 * optional name; hasEmptyLabel scans only marks for a zero-length label.
 */
package app.go;

import android.support.annotation.Nullable;

import app.scene.ItemRef;

import java.util.ArrayList;

public class Node{
    public MarkList         marks           =new MarkList();               //一个ArrayList<Mark>，每一个Mark中包含标注信息
    public MarkList         labels          =new MarkList();
    public ArrayList<ItemRef> items           =new ArrayList<>();              //场景项
    public @Nullable String      name;

    public boolean hasEmptyLabel(){for(Mark m:marks){if(m.label!=null&&m.label.length()==0)return true;}return false;}
    public boolean hasItems()      {return items.size()                > 0;}
    public boolean hasName()       {return name                       !=null;}
}
