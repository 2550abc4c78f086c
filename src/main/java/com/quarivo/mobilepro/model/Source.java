/*
 * Describes where a control's options come from: a table plus title, value, order and filter
 * settings. isDynamic decides whether the filter depends on a runtime value and, as a side effect,
 * splits a filter of the form start#variable#finish into the pieces that getWhereClause joins
 * around that value.
 */
package com.quarivo.mobilepro.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class Source {
    public String table;
    public String title;
    public String whereVariable;
    public String active;
    public String subtitle;
    public boolean distinct;
    public String value;
    public String order;
    public String filter;

    public ArrayList<Action> actions;

    private String startWhereClause;
    private String finishWhereClause;

    public String getWhereVariable()
    {
       return whereVariable;
    }

    public boolean isActive()
    {
        // Case-sensitive: only the exact string "YES" counts; null or "yes" is inactive.
        return "YES".equals(active);
    }
    

    /**
     * Works only after isDynamic has split the filter, since that is the only place the start and
     * finish parts are set.
     */
    public String getWhereClause(String value)
    {
        return startWhereClause + value + finishWhereClause;
    }

    /**
     * Example: filter "Code = #dept# AND Active = 1" splits into three parts, sets whereVariable
     * to "dept" and returns true; getWhereClause("5") then gives "Code = 5 AND Active = 1". Once
     * whereVariable is set, the method returns true without splitting again, and any parts beyond
     * the third are ignored.
     */
    public boolean isDynamic()
    {
        boolean result = false;
        if(whereVariable != null)
        {
          result = true;
        }
        else
        {
            if(filter != null)
            {
                String[] parts = TextUtils.split(filter,"#");
                if(parts.length>2)
                {
                    startWhereClause = parts[0];
                    whereVariable = parts[1];
                    finishWhereClause = parts[2];
                    result=true;
                }
            }
        }
        
       return result;
    }
}
