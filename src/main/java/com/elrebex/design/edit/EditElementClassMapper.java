/*
 * Turns a content record's type string into the element class that constructEditElement builds.
 * Strings with no mapping give null, which makes the factory return null. A null string throws,
 * because equals is called on it.
 */
package com.elrebex.design.edit;

public class EditElementClassMapper
{
    public static Class<? extends EditElement> getElementClass(String type)
    {
        // Matching is exact and case-sensitive, so "Photo" returns null.
        if(type.equals("photo"))
        {
            return PhotoEditElement.class;
        }
        else if(type.equals("svg"))
        {
            return SvgEditItem.class;
        }
        else if(type.equals("text"))
        {
            return CanvasEditElementText.class;
        }
        else if(type.equals("mark"))
        {
            return MarkEditItem.class;
        }
        else if(type.equals("group"))
        {
            return CanvasEditElementGroup.class;
        }
        else
        {
            return null;
        }
    }
}
