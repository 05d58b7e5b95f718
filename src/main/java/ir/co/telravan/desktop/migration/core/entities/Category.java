/*
 * Category models one node in a tree of categories. setParent is the only code that changes the
 * tree, and it keeps each child's parent link and the parent's children list in step. toMap writes
 * a node and all its descendants as nested maps. fromMap rebuilds them by creating fresh children
 * and attaching each one through setParent. equals and hashCode compare only the name and the
 * children, recursively, and ignore both the parent and the internal id.
 */
package ir.co.telravan.desktop.migration.core.entities;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Category extends Entity {

	private static final String CHILDREN_KEY = "children";
	private static final String NAME_KEY = "name";
	private String name;
	private Category parent = null;
	/**
	 * Only setParent adds to or removes from this list, and getChildren exposes it read-only, so a
	 * node cannot be added without its parent link being set.
	 */
	private final List<Category> children = new ArrayList<Category>();

	/**
	 * Unlike the other constructors, this one generates no UID. fromMap uses it for every child it
	 * rebuilds.
	 */
	public Category() {
		setName("");
	}
	
	public Category(String name) {
		setName(name);
		// Each call creates a fresh UID, so two categories with the same name still get distinct
		// internal ids.
		setInternalId(new UID().toString());
	}

	public Category(String name, Category parent) {
		setName(name);
		setInternalId(new UID().toString());
		setParent(parent);		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Category getParent() {
		return parent;
	}

	/**
	 * A parent passed in as null detaches this node and makes it a root. The identity check makes
	 * setting the same parent again a no-op.
	 */
	public void setParent(Category parent) {
		if (this.parent == parent)
			return;
		if (this.parent != null && this.parent.children.contains(this))
			this.parent.children.remove(this);
		// Example: moving A from P to Q removes A from P's children, adds A to Q's children, and
		// then sets A's parent to Q.
		if (parent != null && !parent.children.contains(this))
			parent.children.add(this);
		this.parent = parent;
	}

	public List<Category> getChildren() {
		return Collections.unmodifiableList(children);
	}

	@Override
	public Map<String, Object> toMap() {
		// The parent is not written; the nesting of the children maps records it instead.
		Map<String, Object> map = super.toMap();
		map.put(NAME_KEY, name);
		List<Map<String, Object>> childrenMap = new ArrayList<Map<String, Object>>();
		for (Category child : children) {
			childrenMap.add(child.toMap());
		}
		map.put(CHILDREN_KEY, childrenMap);
		return map;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void fromMap(Map<String, Object> map) {		
		super.fromMap(map);
		name = (String) map.get(NAME_KEY);
		List<Map<String, Object>> childrenMap = (List<Map<String, Object>>) map.get(CHILDREN_KEY);
		for (Map<String, Object> subMap : childrenMap) {
			Category category = new Category();
			category.fromMap(subMap);
			// A freshly built child has no parent yet, so this call is what appends it to this
			// node's children.
			category.setParent(this);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		if(!getClass().equals(obj.getClass()))
			return false;
		Category category = (Category) obj;
		if(name == null){
			if(category.name != null)
				return false;
		}else if(!name.equals(category.name))
			return false;
		if(children.size() != category.children.size())
			return false;
		for (Category child : children) {
			if(!category.children.contains(child))
				return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// The name hash and the children's hashes are added together, so the order of the children
		// does not change the result, just as it does not change equals.
		int code = name.hashCode();
		for (Category child : children) {
			code += child.hashCode();
		}
		return code;
	}
}
