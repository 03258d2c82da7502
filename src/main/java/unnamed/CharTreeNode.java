package unnamed;

import java.util.Vector;

/**
 * Node of a character trie: one character and the nodes of the characters that may follow it.
 */
public final class CharTreeNode {
    public final char value;
    public final Vector children;

    public CharTreeNode(char value) {
        this.value = value;
        this.children = new Vector();
    }

    public final CharTreeNode getChild(char ch) {
        for (int i = 0; i < children.size(); i++) {
            CharTreeNode child = (CharTreeNode) children.elementAt(i);
            if (child.value == ch) {
                return child;
            }
        }
        return null;
    }
}
