package com.lanbevio.acs.util.interfaces;

import com.lanbevio.acs.core.values.ACSEntity;
import com.lanbevio.acs.exception.IllegalRelationshipException;

import java.util.Map;
import java.util.Set;

/**
 * An entity linked to parents and children by id, with add and remove methods for each side.
 */
public interface ACSHierarchical extends ACSEntity {

    public Set     getParents();
    public void    setParents(   Set parents);

    public Set     getChildren();
    public void    setChildren(Set children);

    public void addParent(  String parentId   ) throws IllegalRelationshipException;
    public void addChild(   String childId    ) throws IllegalRelationshipException;

    /*remove functions return false if the entity is not found*/
    public boolean             removeChild(    String childId    );
    /**
     * Applies the removeChild rule to each id, giving false for any id that was not found.
     */
    public boolean[]           removeChildren( String[] childIds );
    
    public boolean             removeParent(   String parentId   );
    /**
     * Applies the removeParent rule to each id, giving false for any id that was not found.
     */
    public boolean[]           removeParents(  String[] parentIds);

    /**
     * Return a map of values which identify the parent and whether 
     * it is a direct relationship or not
     * @return Map with the keys being parentId : String and isDirect : Boolean
     */
    public Map getParentMap();
    /**
     * Return a map of values which identify the child and whether 
     * it is a direct relationship or not
     * @return Map with the keys being childId : String and isDirect : Boolean
     */
    public Map getChildrenMap();
}
