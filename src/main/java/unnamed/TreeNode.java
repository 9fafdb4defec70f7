/*
 * Parses a tree of nodes from a packet. readTree reads a count byte and then that many top-level
 * nodes, and readNode reads each node depth-first, recursing into its children and linking each
 * child to its parent. Top-level nodes keep a null parent, and leaf nodes keep a null children
 * array.
 */
package unnamed;

import java.io.IOException;

public final class TreeNode {
	public TreeNode parent;
    public String name;
    public String description;
    public int id;
    public boolean hasIcon;
    public TreeNode[] children;
    public boolean leaf;
    
    public static TreeNode[] readTree(PacketReader reader) {
        try {
            if (false) {
                throw new IOException();
            }
            byte some = reader.readByte();
            TreeNode[] livenes = new TreeNode[some];
            for (int i = 0; i < some; i++) {
                TreeNode h = readNode(reader);
                livenes[i] = h;
            }
            return livenes;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }
    
    private static TreeNode readNode(PacketReader r)  {
    	TreeNode h = new TreeNode();
        h.name = r.readString();
        h.id = r.readInt();
        h.description = r.readString();
        byte mark = r.readByte();
        // Bit 0x80 flags an icon. Bit 0x40 marks a leaf; otherwise the low six bits give 0–63
        // children. For example, 0x83 means an icon and three children.
        if ((mark & 0x80) != 0) {
            h.hasIcon = true;
        }
        if ((mark & 0x40) != 0) { 
        	// 叶子节点
        	h.leaf=true;
        } else {
            int n = (mark & 0xFF) & 0x3F;
            h.children = new TreeNode[n];
            for (int i = 0; i < n; i++) {
                h.children[i] = readNode(r);
                h.children[i].parent=h;//父节点
            }
        }
        return h;
    }
}
