package unnamed;

import java.util.List;

/**
 * A node holding a value, its children and a link to the next node.
 */
public interface ValueNode {
	List getChildren();

	ElementList getInfo();

	String getValue();

	/**
	 * Returns the node after this one in the chain.
	 */
	ValueNode next();
}
