/*
 * Keeps this entity's links to parents and children as two sets of relation objects and enforces
 * the linking rules. addParent and addChild reject null ids, self-links and an id already on the
 * opposite side, then processParent or processChild either adds a new relation or re-enables one
 * in state "DEAD". Removal never deletes a relation; it sets the state to "DEAD", so the relation
 * still counts for isAlreadyParent and isAlreadyChild. getParentMap and getChildrenMap index the
 * live relations by id for these lookups.
 */
package com.lanbevio.acs.core.values;

import com.lanbevio.acs.core.AcsState;
import com.lanbevio.acs.exception.IllegalRelationshipException;
import com.lanbevio.acs.util.interfaces.ACSHierarchical;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is the ACS hierarchical value object that enables the
 * other entities to be created hierarchies. This uses the ACSRelationValue
 * implementation as the only instances of the ACS value objects.
 *
 * 
 */
public abstract class ACSHierarchicalValue extends ACSEntityValue implements ACSHierarchical {
    /**
     * Package-private and mutable; getParents and getChildren return these sets themselves, so a
     * caller that changes them changes the hierarchy.
     */
    Set<ACSRelation> parents = new HashSet<ACSRelation>();
    Set<ACSRelation> children = new HashSet<ACSRelation>();

	/**
	 * Generate an empty value object
	 */
	protected ACSHierarchicalValue() {}
	
	/**
	 * Without the full-object flag both relation sets stay empty even if the source has relations;
	 * with it each relation is replaced by its value object.
	 */
	protected ACSHierarchicalValue(ACSHierarchical entity, boolean isFullObjectRequired) {
		super(entity);
		if (isFullObjectRequired) {
			setParents(entity.getParents());
			setChildren(entity.getChildren());
		}
	}

/*================ Get Methods ================*/	
    public Set<ACSRelation> getChildren() {
		return children;
	}

	public Set<ACSRelation> getParents() {
		return parents;
	}

/*================ Set Methods ================*/
	public void setChildren(Set children) {
	    // Builds a fresh set, so later adds or removals on the argument set do not reach this
	    // object; a null argument leaves no children.
	    Set<ACSRelation> newChildrenSet = new HashSet<ACSRelation>();
	    if (children != null) {
		    Iterator<ACSRelation> iterator = children.iterator();
	        while (iterator.hasNext()) {
	    	   ACSRelation relation = iterator.next();
	           newChildrenSet.add(relation.getValueObject());
	        }
	    }
		this.children = newChildrenSet;
	}

	public void setParents(Set parents) {
        // Same as setChildren on the parent side: a new set of value objects, empty for null.
        Set<ACSRelation> newParentSet = new HashSet<ACSRelation>();
	    if (parents != null) {
	        Iterator<ACSRelation> iterator = parents.iterator();
	        while (iterator.hasNext()) {
	            ACSRelation relation = iterator.next();
	            newParentSet.add(relation.getValueObject());
	        }
	    }
		this.parents = newParentSet;
	}

/*================ Interface Methods ================*/
    public Map<String, Object> getAsMap(boolean includeHierarchy) {
    	// Ids are added only when includeHierarchy is true. DEAD relations are left out.
    	Map<String, Object> returnMap = super.getAsMap();

        if (includeHierarchy) {
            // Ids go into sets, so two live relations to the same id give one entry; both sets are
            // new on each call.
            Set<String> parentIdSet = new HashSet<String>();
            Set<String> childrenIdSet = new HashSet<String>();
            
            // Go through parents
            Iterator<ACSRelation> parentIterator = parents.iterator();
            while (parentIterator.hasNext()) {
                ACSRelation relation = parentIterator.next();
                if (!AcsState.STATE_DEAD.equals(relation.getState()))
                    parentIdSet.add(relation.getParentId());
            }
            
            // Go through children
            Iterator<ACSRelation> childIterator = children.iterator();
            while (childIterator.hasNext()) {
                ACSRelation relation = childIterator.next();
                if (!AcsState.STATE_DEAD.equals(relation.getState()))
                    childrenIdSet.add(relation.getChildId());
            }
            
            // Add children and parent ids
            returnMap.put("parents", parentIdSet);
            returnMap.put("children", childrenIdSet);
        }
    	
        return returnMap;
    }

    /**
     * Matches ignoring case and counts relations in any state, "DEAD" included; a null id returns
     * false.
     */
    public boolean isAlreadyParent(String entityId) {
        Iterator<ACSRelation> parentIterator = parents.iterator();
        while (parentIterator.hasNext()) {
            ACSRelation relation = parentIterator.next();
            if (relation.getParentId().equalsIgnoreCase(entityId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Child-side counterpart of isAlreadyParent with the same rules.
     */
    public boolean isAlreadyChild(String entityId) {
        Iterator<ACSRelation> childIterator = children.iterator();
        while (childIterator.hasNext()) {
            ACSRelation relation = childIterator.next();
            if (relation.getChildId().equalsIgnoreCase(entityId)) {
                return true;
            }
        }
        return false;
    }
    
    public String getHierarchyAsString() {
        ACSRelation relation = null;
	    // Each section appears only when its set is non-empty and lists id(state) in set order,
	    // which is not fixed. With parents a(ENABLED) and b(DEAD) the builder holds "[ [Parents :
	    // a(ENABLED),b(DEAD),] ]" and the replace gives "[ [Parents : a(ENABLED),b(DEAD)] ]"; no
	    // relations give "[]".
	    StringBuilder sb = new StringBuilder("[");
	    if (parents.size() > 0) {
		    sb.append(" [Parents : ");		    
		    for (Iterator<ACSRelation> parentIterator = parents.iterator() ; parentIterator.hasNext() ; ) {		        
		        relation = parentIterator.next();
		        sb.append(relation.getParentId()).append("(").append(relation.getState()).append(")").append(",");
		    }
		    sb.append("] ");		    
	    }
		if (children.size() > 0) {
		    sb.append("[Children : ");		    
		    for (Iterator<ACSRelation> childIterator =  children.iterator() ; childIterator.hasNext() ; ) {		        
		        relation = childIterator.next();
		        sb.append(relation.getChildId()).append("(").append(relation.getState()).append(")").append(",");
		    }			
			sb.append("] ");			
		}
		sb.append("]");		
        return sb.toString().replace(",]", "]");
	}
    
    /**
     * The state match is exact and case-sensitive, and a null filter throws NullPointerException.
     * The returned set is new but holds the same relation objects, so changing their state changes
     * this entity.
     */
    public Set filterParentsByState(String filterState) {
        Set<ACSRelation> filteredParents = new HashSet<ACSRelation>();
        Iterator<ACSRelation> iterator = getParents().iterator();
        while (iterator.hasNext()) {
            ACSRelation relation = iterator.next();
            if (filterState.equals(relation.getState())) {
                filteredParents.add(relation);                
            }
        }
        return filteredParents;
    }
    /**
     * Child-side counterpart of filterParentsByState with the same rules.
     */
    public Set filterChildrenByState(String filterState) {
        Set<ACSRelation> filteredChildren = new HashSet<ACSRelation>();      
        Iterator<ACSRelation> iterator = getChildren().iterator();
        while (iterator.hasNext()) {
            ACSRelation relation = iterator.next();
            if (filterState.equals(relation.getState())) {
                filteredChildren.add(relation);
            }
        }
        return filteredChildren;
    }

    /**
     * Checks run in this order: null id, id already a child, id equal to this entity's own id
     * ignoring case, then existing parent. The last branch does nothing, so an existing parent
     * falls through to processParent, which re-enables it if it is "DEAD". Because removed
     * relations stay in the sets, an id removed as a child still cannot be added as a parent.
     */
    public void addParent(String parentId) throws IllegalRelationshipException {
        if (parentId == null) {
            throw new IllegalRelationshipException("Invalid Parent Id = " + parentId);
        } else if (isAlreadyChild(parentId)) {
            throw new IllegalRelationshipException(parentId + " is already a child of " + getId() + ". Cannot add as a parent.");
        } else if (parentId.equalsIgnoreCase(getId())) {
            throw new IllegalRelationshipException("Cannot make an entity its own parent. Id = " + parentId);
        } else if (isAlreadyParent(parentId)) {
            // Success for the request but no action
        }
        processParent(parentId);
    }
    
    protected void processParent(String parentId) {
        // An unknown id gets a new relation. For a known id only state "DEAD", in any case, is
        // changed to "ENABLED", and any other state is left alone. The map lookup lower-cases the
        // id, and the live relation it returns is cast to ACSRelationValue.
        if (!isAlreadyParent(parentId)) {
            ACSRelation newRelation = new ACSRelationValue(getId(), parentId);
            parents.add(newRelation);
        } else if (confirmParentRelationState(parentId, "DEAD")) {
            ((ACSRelationValue)(getParentMap().get(lowerCaseOrNull(parentId)))).setState("ENABLED");
        }
    }

    /**
     * Mirrors addParent with the sides swapped: an id that is already a parent is rejected, and an
     * existing child is re-enabled by processChild if it is "DEAD".
     */
    public void addChild(String childId) throws IllegalRelationshipException {
        if (childId == null) {
            throw new IllegalRelationshipException("Invalid Child Id = " + childId);
        } else if (isAlreadyParent(childId)) {
            throw new IllegalRelationshipException(childId + " is already a parent of " + getId() + ". Cannot add as a child.");
        } else if (childId.equalsIgnoreCase(getId())) {
            throw new IllegalRelationshipException("Cannot make an entity its own child. Id = " + childId);
        } else if (isAlreadyChild(childId)) {
            // Success for the request but no action
        }
        processChild(childId);
    }    

    protected void processChild(String childId) {
        // Same logic as processParent, applied to the children set.
        if (!isAlreadyChild(childId)) {
            ACSRelation newRelation = new ACSRelationValue(childId, getId());
            children.add(newRelation);
        } else if (confirmChildRelationState(childId, "DEAD")) {
            ((ACSRelationValue)(getChildrenMap().get(lowerCaseOrNull(childId)))).setState("ENABLED");
        }
    }
    
    /**
     * Marks the relation "DEAD" instead of removing it, so it stays in the set and in
     * getHierarchyAsString; returns false when no child has the lower-cased id.
     */
    public boolean removeChild(String childId) {
        Map<String, ACSRelation> childrenMap = getChildrenMap();
        if (childrenMap.containsKey(lowerCaseOrNull(childId))) {
            ACSRelation relation = childrenMap.get(lowerCaseOrNull(childId));
            relation.setState("DEAD");
            return true;
        }
        return false;
	}
    

    /**
     * The result is parallel to the input: with children c1 and c2, ["C1", "x"] gives [true,
     * false] after marking c1 "DEAD". The map is built once, and a repeated id is reported true
     * each time.
     */
    public boolean[] removeChildren(String[] childIds) {
        boolean[] responses = new boolean[childIds.length];
        Map<String, ACSRelation> childrenMap = getChildrenMap();
        for (int count=0; count < childIds.length; count++) {
            if (childrenMap.containsKey(lowerCaseOrNull(childIds[count]))) {
                ACSRelation relation = childrenMap.get(lowerCaseOrNull(childIds[count]));
                relation.setState("DEAD");
                responses[count] = true;
            } else {
                responses[count] = false;
            }
        }
        return responses;
	}
    
    /**
     * Same as removeChild on the parent side.
     */
    public boolean removeParent(String parentId) {
        Map<String, ACSRelation> parentMap = getParentMap();
        if (parentMap.containsKey(lowerCaseOrNull(parentId))) {
            ACSRelation relation = parentMap.get(lowerCaseOrNull(parentId));
            relation.setState("DEAD");
            return true;
        }
        return false;
    }    

    /**
     * Parent-side counterpart of removeChildren, with the same parallel true/false result.
     */
    public boolean[] removeParents(String[] parentIds) {
        boolean[] responses = new boolean[parentIds.length];
        Map<String, ACSRelation> parentMap = getParentMap();
        for (int count=0; count < parentIds.length; count++) {
            if (parentMap.containsKey(lowerCaseOrNull(parentIds[count]))) {
                ACSRelation relation = parentMap.get(lowerCaseOrNull(parentIds[count]));
                relation.setState("DEAD");
                responses[count] = true;
            } else {
                responses[count] = false;
            }
        }
        return responses;
    }
    
	public Map getParentMap() {
		// Builds a new map on each call, keyed by each relation's parent id exactly as stored. The
		// values are the live relations, so setState on them changes this entity. If two relations
		// share a parent id, the one iterated last wins.
		Map<String, ACSRelation> parentMap = new HashMap<String, ACSRelation>();
        Iterator<ACSRelation> iterator = getParents().iterator();
        while (iterator.hasNext()) {
           ACSRelation relation = iterator.next();
           parentMap.put(relation.getParentId(), relation);
        }    		
		return parentMap;
	}

    public Map getChildrenMap() {
		// Children counterpart of getParentMap, keyed by child id.
		Map<String, ACSRelation> childrenMap = new HashMap<String, ACSRelation>();
        Iterator<ACSRelation> iterator = getChildren().iterator();
        while (iterator.hasNext()) {
           ACSRelation relation = iterator.next();
           childrenMap.put(relation.getChildId(), relation);
        }
		return childrenMap;
	}

/*================ Private Methods ================*/
    private boolean confirmParentRelationState(String parentId, String state) {
        // Assumes the id is present, since a missing key makes getState throw
        // NullPointerException; processParent calls this only after isAlreadyParent succeeds. The
        // state compare ignores case.
        return state.equalsIgnoreCase(((ACSRelation)getParentMap().get(lowerCaseOrNull(parentId))).getState());
    }

    private boolean confirmChildRelationState(String childId, String state) {
        // Child-side counterpart; processChild calls it only after isAlreadyChild succeeds.
        return state.equalsIgnoreCase(((ACSRelation)getChildrenMap().get(lowerCaseOrNull(childId))).getState());
    }

}
