package com.t4l.action;

import com.t4l.doc.DocumentEditor;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.tree.Document;
import com.t4l.tree.DocumentNode;
import com.t4l.tree.TreePosition;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualMember;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.tree.DefaultTreeModel;

/**
 * An action that adds multiple DocumentNodes to a Document and set up initial selection.
 *
 * @see Action
 */
public class AddAction extends Action {
	/**
	 * A <code>type</code> used to denote that a node was added normally rather
	 * than pasted or cloned.
	 */
	public static final int TYPE_NORMAL = 0;
	/** A <code>type</code> used to denote that a node was pasted. */
	public static final int TYPE_PASTED = 1;
	/** A <code>type</code> used to denote that a node was cloned. */
	public static final int TYPE_CLONED = 2;
	/** A <code>type</code> used to denote that a node was dragged. */
	public static final int TYPE_DRAGGED = 3;
	/** A <code>type</code> used to denote that a node was captured. */
	public static final int TYPE_CAPTURE = 4;

    /**
	 * The type of pasting operation we are performing (normal, cloning, pasting, 
	 * or capturing).
	 */
	int       type; 

	/**
	 * Cached parent node. doWork and undoWork look it up again through parentPosition and set it
	 * back to null when they finish.
	 */
	DocumentNode parentObject;
	/**
	 * Tree position of the parent, taken at construction. It is the lasting reference to the
	 * parent across do and undo.
	 */
	int[] parentPosition;
	/** The child(ren) that must be added. */
	Object[] child;
	
	public boolean isTransparent() {
		return super.isTransparent();
	}
    /**
	 * The index to insert the children at relative to their parent's 
	 * current arrangement of children.
	 */
	int           index;
	
    public boolean abortIfLocked() {
        return false;
    }
    
    
	// Whether added children are centered when the parent is a VisualCanvas.
	boolean center = true;

	/**
	 * Constructs a new <code>AddAction</code> for the given editor,
	 * parent <code>DocumentNode</code>, child <code>DocumentNode</code> objects,
	 * and index (which tells where to insert the children).
	 */
	public AddAction(DocumentEditor docEditor, DocumentNode parent, DocumentNode[] child, int index, boolean center, int type) throws LockedException {
		// The editor's current selection is passed as the selection before this action.
		super(docEditor, cloneArray(child), 
			  docEditor.getSelectionModel().getSelection(), cloneArray(child));
		    parentPosition = parent.getTreePosition();
		    parentObject = parent;
		    setDocument(parent.getDocument());
			// An Object array rather than DocumentNode[], so entries can later be swapped for File
			// objects. A DocumentNode[] would reject those with an ArrayStoreException.
			this.child = new Object[child.length];
			System.arraycopy(child, 0, this.child, 0, child.length);
			this.center = center;
			this.index = index;
			this.type = type;
	}

    /**
	 * Like the main constructor but uses the parent's current child
	 * count for the index (ie, appends child(ren)).
	 */
	public AddAction(DocumentEditor docEditor, DocumentNode parent, DocumentNode[] child, boolean center, int type) throws LockedException {
		// The child count is read at construction, so this appends after the children present
		// then, not when doWork runs.
		this(docEditor, parent, child, parent.getChildCount(), center, type);
	}

	/**
	 * Like the main constructor but only takes one <code>DocumentNode</code>.
	 */
	public AddAction(DocumentEditor docEditor, DocumentNode parent, DocumentNode child, int index, boolean center, int type) throws LockedException {
		this(docEditor, parent, new DocumentNode[]{child}, index, center, type);
	}

	/**
	 * Like the constructor that takes an array but only takes one 
	 * <code>DocumentNode</code>.
	 */
	public AddAction(DocumentEditor docEditor, DocumentNode parent, DocumentNode child, boolean center, int type) throws LockedException {
		this(docEditor, parent, new DocumentNode[]{child}, parent.getChildCount(), center, type);
	}
	
	/**
     * Like the main constructor but uses a <code>TreePosition</code> object to 
     * specify the index: the children are inserted after its sibling.
	 */
	public AddAction(DocumentEditor docEditor, TreePosition position, DocumentNode[] child, boolean center, int type) throws LockedException {
		// Inserts right after the sibling. For example, a sibling at index 2 gives index 3.
		this(docEditor, position.parent, child, position.parent.getIndex(position.sibling) + 1, center, type);
	}

    /**
     * Gets the type of addition this action involves (normal, pasted, cloned,
     * or captured).
     * 
     * @return the type of addition this action involves
     * @see #TYPE_NORMAL
     * @see #TYPE_PASTED
     * @see #TYPE_CLONED
     * @see #TYPE_DRAGGED
     * @see #TYPE_CAPTURE
     */
	public int         getType  (){ return this.type; }

	/** Actions that add new objects should never be joined to other actions. */
	protected boolean concatenateAfter(Action earlierAction){ return false; }

	/**
	 * Inserts the children into the parent at the stored index.
	 */
	public void doWork() {
		Document doc = getDocument();
		
		// Resolve the parent again from its position, so a redo works on the node the document
		// holds now.
		parentObject = doc.getObjectAtPosition(parentPosition);

		// Stays -1 when nothing is found at parentPosition. It becomes the first entry of
		// objectIDs.
		long parentID = -1;
		if (parentObject != null){
			parentID = parentObject.getID();
		}

		// Read back any children that were stored as files.
		File[] files = new File[child.length];
		// On redo, undoWork has left File entries here. They are read back into nodes, and
		// files[k] keeps each file so it can be reused later instead of written again.
		for (int k = 0; k < child.length; k++){
			if (child[k] instanceof File){
				files[k] = (File)child[k];
				child[k] = readObject((File)child[k]);
			}
		}

		DefaultTreeModel model = getTreeModel();
        
        // Compute position at which to add all the children.
        TreePosition position = TreePosition.forChildIndex(parentObject, index);

		// Every entry must be a DocumentNode by now, or this cast throws.
		DocumentNode[] nodes = new DocumentNode[child.length];
		for (int i = 0; i < nodes.length; i++) {
		    nodes[i] = (DocumentNode)child[i];
		}
		
		boolean atEndOverridden = false;

		position.insertNode(nodes, model, atEndOverridden);

		// Centering runs only when the parent is a VisualCanvas and center is set. Each child must
		// then be a VisualMember.
		for (int k = child.length - 1; k >= 0; k--){
			if ((parentObject instanceof VisualCanvas) && center){
				((VisualCanvas)parentObject).center((VisualMember)child[k]);
			}
		}				

		// setSelectionAfterAction sets the flag, and the next line clears it again. As a result,
		// every doWork recomputes the selection from the children.
		if (!selectionAfterActionDefined) {
		    setSelectionAfterAction(getPath(child));
			selectionAfterActionDefined = false;
		}

		// The children are only stored as files once the parent has an ID
		// or is the root of the document.
		if (doc != null && ((parentObject.getID() != -1) || 
							(doc.getRoot() == parentObject))) {

				parentObject = null;

			// On the first run the IDs given to the new children are recorded. Later runs request
			// the same IDs, so undoWork and recommit can find the nodes by ID.
			boolean idsWereDefined = true;
			if (addedObjectIDs == null){
				idsWereDefined = false;
				addedObjectIDs = new long[child.length];
			}	
			
			for (int k = 0; k < child.length; k++){
				if (!idsWereDefined){
					addedObjectIDs[k] = ((DocumentNode)child[k]).getID();
				} else {
					((DocumentNode)child[k]).requestID(addedObjectIDs[k]);
				}

			// Once inserted, each child is kept as a file. A file read at the start is reused
			// rather than written again.
			if (files[k] != null){
				child[k] = files[k];
			} else {
				child[k] = writeObject(child[k]);
			}
			
			}
		}

		// Careful - the order of the object ids should match the order
		// the objects appear in child
		objectIDs = new long[addedObjectIDs.length + 1];
		// Layout is {parentID, child IDs in child order}. For example, parent 7 with children 12
		// and 13 gives {7, 12, 13}.
		objectIDs[0] = parentID;
		System.arraycopy(addedObjectIDs, 0, objectIDs, 1, addedObjectIDs.length);
	}

	/**
	 * Returns null when the root frame is not an ApplicationFrame.
	 */
	public DefaultTreeModel getTreeModel() {
		JFrame frame = docEditor.getRootFrame();
		if (frame instanceof ApplicationFrame) {
			return ((ApplicationFrame)frame).getTreeModel();
		}
		return null;
	}

    boolean selectionAfterActionDefined = false;
    public void setSelectionAfterAction(DocumentNode[] selection) {
        selectionAfterActionDefined = true;
        super.setSelectionAfterAction(selection);
    }
	
	/**
	 * Writes the added objects again from their current state in the
	 * <code>Document</code>, looked up by their object IDs.
	 * <p>
	 * This can only be called once the action has been finished.
	 */
	public void recommit() {
		// State 1 is the finished state.
		if (getState() != 1){
			throw new RuntimeException("This method can only be called on an action in the finished state.");
		}
		
		Document doc = getDocument();
		for (int k = 0; k < child.length; k++){
			// Each added object is written again from its current state, found by the ID recorded
			// in doWork.
			child[k] = writeObject(doc.getObjectID(addedObjectIDs[k])); 
		}
	}
	
	long[] addedObjectIDs = null;
    /**
     * Stores the added objects as files and removes them from their parent.
     */
    public void undoWork(){


		Document doc = getDocument();
		DefaultTreeModel model = getTreeModel();

		parentObject = doc.getObjectAtPosition(parentPosition);

		// Every entry ends up as a File. Nodes are written out, existing files are kept, and
		// anything else is looked up by ID and written.
		for (int k = child.length - 1; k >= 0; k--){

			File file = null;
			if (child[k] instanceof DocumentNode){
				file = writeObject(child[k]);
			} else if (child[k] instanceof File){
				file = (File)child[k];
			}
			
			DocumentNode obj = null;
			if (!(child[k] instanceof DocumentNode)){
				obj = doc.getObjectID(addedObjectIDs[k]);
			}
			
			if (file != null){
				child[k] = file;
			} else {
				child[k] = writeObject(obj);
			}

		}

		// Nodes are removed by looking up their IDs, because the child entries are now files.
		DocumentNode[] addedNodes = new DocumentNode[this.addedObjectIDs.length];
		for (int k = 0; k < addedObjectIDs.length; k++){
			addedNodes[k] = doc.getObjectID(addedObjectIDs[k]);
		}
		TreePosition.removeNodeFromParent(model, addedNodes);
		// After undo, only the parent's ID is recorded.
		objectIDs = new long[]{parentObject.getID()};

		parentObject = null;
    }

}
