package com.bririvo.Modules.posPrinter.markup.parser;

import com.bririvo.Modules.posPrinter.connection.model.Attribute;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tag markup
 * 
 */
public final class Tag
{
    /**
     * Creates a new tag for the given text
     * @param text the text being parsed
     * @param pos the position to start parsing at
     */
    public Tag( String text, int pos )
    {
        super();

        this.pos = pos;
        this.source = text;
    }

    /**
     * The position being parsed
     */
    int pos;

    /**
     * The text being parsed
     */
    String source;

    /**
     * The tag name
     */
    public String name;

    /**
     * Attributes available on this tag
     */
    private ArrayList<Attribute> attributes = new ArrayList<>();

    /**
     * Value of the tag
     */
    public String value = "";

    /**
     * Indicate if a tag is completed
     */
    boolean complete = false;

    /**
     * Return attribute's value by key
     *
     * @param key the attribute name
     * @return String the attribute value, or null if not present
     */
    public final String getAttribute( final String key )
    {
        Iterator<Attribute> iterator = this.attributes.iterator();
        while( iterator.hasNext() )
        {
            Attribute attribute = iterator.next();
            // The first attribute with a matching key wins when a key repeats.
            if ( attribute.key.equals(key) )
            {
                return attribute.value;
            }
        }
        return null;
    }

    /**
     * Parses the attribute at the current position and advances past it
     */
    final void parseAttribute()
    {
        Attribute attribute = new Attribute();
        // Added before parsing, so an attribute with no '=' stays in the list with a null value.
        this.attributes.add(attribute);

        // The first character always starts the key, even '='.
        attribute.key = this.source.substring(this.pos, this.pos + 1).trim();
        this.pos++;

        String charx;
        while ( this.pos < this.source.length() )
        {
            // Trim turns blanks into empty strings, so spaces around the key are dropped.
            charx = this.source.substring( this.pos, this.pos + 1 ).trim();
            this.pos++;
            if ( charx.equals("=") )
            {
                while ( this.pos < this.source.length() )
                {
                    // Skips everything up to the opening quote; characters between '=' and the
                    // quote are ignored.
                    char chr = this.source.charAt(this.pos);
                    this.pos++;
                    if ( chr == '"' ) break;
                }

                attribute.value = "";
                boolean escaped = false;
                while ( this.pos < this.source.length() )
                {
                    // Blanks inside the quoted value are kept, so "a b" reads as "a b".
                    charx = this.source.substring(this.pos, this.pos + 1);
                    this.pos++;
                    // A backslash makes the next character literal, so \" adds a quote and \\ adds
                    // one backslash.
                    if ( charx.equals("\\") && !escaped )
                    {
                        escaped = true;
                        continue;
                    }

                    if ( charx.equals("\"") && !escaped ) break;
                    else
                    {
                        attribute.value = attribute.value + charx;
                        escaped = false;
                    }
                }
                // Parsing stops after one value; the closing quote is consumed and the rest of the
                // tag is left to the caller.
                break;
            }
            // The closing bracket ends an attribute without '=' and is left to the caller.
            if ( charx.equals(">") )
            {
                this.pos--;
                break;
            }
            attribute.key = attribute.key + charx;
        }
    }
}
