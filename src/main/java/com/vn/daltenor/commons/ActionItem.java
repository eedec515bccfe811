/*
 * Named menu action with an optional icon resource id, which stays 0 until setResourceId is
 * called; subclasses implement run to act on a value of type T.
 */
package com.vn.daltenor.commons;

public abstract class ActionItem<T> 
{
    /* action name */
    private String          name;
    private int             resourceId;
    
    public ActionItem(String name)
    {
        this.name = name;
    }
    
    public ActionItem<T> setResourceId(int resourceId)
    {
        this.resourceId = resourceId;
        return this;
    }

    public int getResourceId()
    {
        return resourceId;
    }
    
    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }
    
    public abstract void run(T t);
}
