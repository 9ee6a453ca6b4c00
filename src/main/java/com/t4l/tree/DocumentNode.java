package com.t4l.tree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import com.t4l.io.ResourceManager;
import com.t4l.util.Nameable;
import com.t4l.xml.XMLSerializable;
import com.t4l.xml.XMLTag;

/**
 * A node of a document, with a table of values and an ordered list of children. Its ID is its
 * value "id". The parent, the document and the tree view are not serialised, so a node is
 * written with its subtree only.
 */
public class DocumentNode implements XMLSerializable, Serializable {
    protected Hashtable values = new Hashtable();
    private Vector children = new Vector();
    private transient DocumentNode parent;
    /** Set on the root of a document only. */
    transient Document document;
    private transient TreeNodeView view;
    private transient int suspended;
    /** Values that are not saved. */
    private transient Hashtable transientValues;

    /** Stores a value; null removes it. Returns whether the stored value changed. */
    public boolean setValue(String key, Object value) {
        Object old = value == null ? values.remove(key) : values.put(key, value);
        return value == null ? old != null : !value.equals(old);
    }

    /** The value stored under key, saved or transient, or null. */
    public Object getValue(String key) {
        Object v = values.get(key);
        return v != null || transientValues == null ? v : transientValues.get(key);
    }

    /** A value that is not saved; null removes it. */
    public void setTransientValue(String key, Object value) {
        if (transientValues == null) transientValues = new Hashtable();
        if (value == null) transientValues.remove(key);
        else transientValues.put(key, value);
    }

    /** A value that is not saved, or null. */
    public Object getTransientValue(String key) {
        return transientValues == null ? null : transientValues.get(key);
    }

    /** The type name under which outputXML writes this node. */
    public String getXMLObjectType() {
        return "node";
    }

    /** Passes the locale on to the children. */
    public void updateLocale(Locale locale) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).updateLocale(locale);
        }
    }

    /** A deep, detached copy with the same values and the same ID number. */
    public DocumentNode cloneNode() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return (DocumentNode) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the type, then a key and a typed value tag per saved value (files and URLs as
     * resources), then each child in a member tag.
     */
    public void outputXML(PrintStream out, String offset, ResourceManager rm) {
        out.println(offset + "<type>" + getXMLObjectType() + "</type>");
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            out.println(offset + "<key>" + XMLValues.escape(key) + "</key>" + XMLValues.write(values.get(key), rm));
        }
        for (int i = 0; i < getChildCount(); i++) {
            out.println(offset + "<member>");
            getChildAt(i).outputXML(out, offset + "\t", rm);
            out.println(offset + "</member>");
        }
    }

    /** Reads back the values outputXML wrote; a resource becomes resources.get(NAME), a URL. */
    protected void loadKeys(XMLTag tag, Hashtable resources) {
        for (int i = 0; i + 1 < tag.getTagCount(); i++) {
            if (tag.getTag(i).getName().equals("key")) {
                setValue(XMLValues.unescape(tag.getTag(i).getValue()), XMLValues.read(tag.getTag(++i), resources));
            }
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public DocumentNode getChildAt(int i) {
        return (DocumentNode) children.get(i);
    }

    /** -1 when the node is not a child of this node, or is null. */
    public int getIndex(DocumentNode node) {
        return node == null ? -1 : children.indexOf(node);
    }

    public DocumentNode getParent() {
        return parent;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** True by default; subclasses narrow it. */
    public boolean canAcceptChild(DocumentNode child) {
        return true;
    }

    /** Appends the node. */
    public void add(DocumentNode node) {
        insert(node, getChildCount());
    }

    /** Adds the nodes in order from index (-1 appends), taking each out of its old parent first. */
    public void addAll(int index, Collection nodes) {
        if (index < 0) index = getChildCount();
        for (Iterator i = nodes.iterator(); i.hasNext();) {
            insert((DocumentNode) i.next(), index++);
        }
    }

    void insert(DocumentNode node, int index) {
        if (node.parent != null) node.removeFromParent();
        children.insertElementAt(node, index);
        node.parent = this;
        Document doc = getDocument();
        if (doc != null) doc.register(node);
    }

    public void remove(DocumentNode node) {
        Document doc = getDocument();
        if (children.remove(node)) {
            node.parent = null;
            if (doc != null) doc.unregister(node);
        }
    }

    public void removeAll(Collection nodes) {
        for (Iterator i = nodes.iterator(); i.hasNext();) {
            remove((DocumentNode) i.next());
        }
    }

    /** Harmless when the parent has already dropped this node. */
    public void removeFromParent() {
        if (parent != null) parent.remove(this);
    }

    /** Nobody listens to a child list yet, so this only counts. */
    public void suspendListDataEvents() {
        suspended++;
    }

    public void resumeListDataEvents() {
        if (suspended > 0) suspended--;
    }

    public long getID() {
        Object id = values.get("id");
        return id instanceof Long ? ((Long) id).longValue() : -1;
    }

    /** Registers this node under id when it is in a document; otherwise only stores the number. */
    public void requestID(long id) {
        Document doc = getDocument();
        if (doc != null) doc.ids.remove(new Long(getID()));
        setValue("id", new Long(id));
        if (doc != null) doc.ids.put(new Long(id), this);
    }

    public Object getUniqueID() {
        return new Integer(System.identityHashCode(this));
    }

    /** Whether the editor of the node's document has it selected. */
    public boolean isSelected() {
        Document doc = getDocument();
        return doc != null && doc.editor != null && Arrays.asList(doc.editor.getSelectionModel().getSelection()).contains(this);
    }

    /** The index path from the root: empty for the root. */
    public int[] getTreePosition() {
        Vector path = new Vector();
        for (DocumentNode n = this; n.parent != null; n = n.parent) {
            path.add(0, new Integer(n.parent.getIndex(n)));
        }
        int[] p = new int[path.size()];
        for (int i = 0; i < p.length; i++) {
            p[i] = ((Integer) path.get(i)).intValue();
        }
        return p;
    }

    /** The document whose root is the top ancestor, or null when detached. */
    public Document getDocument() {
        DocumentNode top = this;
        while (top.parent != null) top = top.parent;
        return top.document;
    }

    public TreeNodeView getTreeNodeView() {
        if (view == null) view = new TreeNodeView();
        return view;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (int i = 0; i < children.size(); i++) {
            getChildAt(i).parent = this;
        }
    }

    /** The node's face in a Swing tree model. */
    public class TreeNodeView implements MutableTreeNode {
        public DocumentNode getDocumentNode() {
            return DocumentNode.this;
        }

        public void insert(MutableTreeNode child, int index) {
            DocumentNode.this.insert(((TreeNodeView) child).getDocumentNode(), index);
        }

        public void remove(int index) {
            DocumentNode.this.remove(getChildAt(index).getDocumentNode());
        }

        public void remove(MutableTreeNode node) {
            DocumentNode.this.remove(((TreeNodeView) node).getDocumentNode());
        }

        public void removeFromParent() {
            DocumentNode.this.removeFromParent();
        }

        public void setParent(MutableTreeNode newParent) {
        }

        public void setUserObject(Object object) {
        }

        public TreeNodeView getChildAt(int i) {
            return DocumentNode.this.getChildAt(i).getTreeNodeView();
        }

        public int getChildCount() {
            return DocumentNode.this.getChildCount();
        }

        public TreeNode getParent() {
            return parent == null ? null : parent.getTreeNodeView();
        }

        public int getIndex(TreeNode node) {
            return node instanceof TreeNodeView ? DocumentNode.this.getIndex(((TreeNodeView) node).getDocumentNode()) : -1;
        }

        public boolean getAllowsChildren() {
            return true;
        }

        public boolean isLeaf() {
            return DocumentNode.this.isLeaf();
        }

        public Enumeration children() {
            Vector views = new Vector();
            for (int i = 0; i < getChildCount(); i++) {
                views.add(getChildAt(i));
            }
            return views.elements();
        }

        /** The node's name, or its type when it has none. */
        public String toString() {
            String name = DocumentNode.this instanceof Nameable ? ((Nameable) DocumentNode.this).getName() : null;
            return name == null ? getXMLObjectType() : name;
        }
    }
}
