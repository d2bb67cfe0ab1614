package com.bririvo.Modules.posPrinter.markup.parser;

import java.util.ArrayList;

/**
 * Parse text against tag
 *
 */
public final class TagParser
{
    /**
     * Creates a new parser for the given text
     *
     * @param text the markup to parse
     */
    public TagParser( String text )
    {
        super();

        this.parse(text);
    }

    /**
     * The position being parsed
     */
    private int pos = 0;

    /**
     * The tags that has been parsed
     */
    public ArrayList<Tag> tags = new ArrayList<>();

    /**
     * Parses the tags of the text, Ex. <tag attr="square at term">text</tag>
     *
     * @param text the markup to parse
     */
    private void parse( String text )
    {
        // Each '<' in the text starts one Tag, which parses forward from the character after it
        // and hands its end position back, so tags are a flat list with no nesting.
        Tag tag;
        String charx;
        while ( this.pos < text.length() )
        {
            charx = text.charAt( this.pos++ ) + "";
            if ( charx.equals("<") )
            {
                tag = new Tag(text, this.pos);
                while ( tag.pos < tag.source.length() )
                {
                    charx = tag.source.substring(tag.pos, tag.pos + 1);
                    // Always true while tag.pos is in range, since substring of one char never
                    // yields an empty string here.
                    if ( charx.length() > 0 )
                    {
                        if ( tag.complete )
                        {
                            tag.pos++;
                            // Once complete, any '<' in the value is taken as the start of the
                            // closing tag, whatever its name; the skipped characters up to '>' are
                            // dropped.
                            if ( charx.equals("<") )
                            {
                                // A closing tag ends the current tag
                                boolean closed = false;
                                while ( tag.pos < tag.source.length() )
                                {
                                    // The closing tag's characters up to '>' are read and
                                    // dropped; blanks trim to empty strings.
                                    charx = tag.source.substring(tag.pos, tag.pos + 1).trim();
                                    tag.pos++;
                                    if ( charx.equals(">") )
                                    {
                                        closed = true;
                                        break;
                                    }
                                }
                                // With no '>' after the '<', the loop ran to the end of the text
                                // and only the last character read is kept in the value.
                                if ( closed ) break;
                            }
                            tag.value = tag.value + charx;
                            continue;
                        }
                        else if ( charx.equals(">") )
                        {
                            tag.complete = true;
                        }
                        else if ( tag.name == null )
                        {
                            // The first character after '<' always starts the name, even a space
                            // or '>'.
                            tag.name = tag.source.substring(tag.pos, tag.pos + 1).trim();
                            tag.pos++;
                            while ( tag.pos < tag.source.length() )
                            {
                                charx = tag.source.substring(tag.pos, tag.pos + 1).trim();
                                tag.pos++;
                                // A blank ends the name; the next character is then read as an
                                // attribute.
                                if ( charx.length() == 0 ) break;
                                else if ( charx.equals(">") )
                                {
                                    tag.complete = true;
                                    break;
                                }
                                tag.name = tag.name + charx;
                            }
                            continue;
                        }
                        else
                        {
                            // Tag.parseAttribute moves tag.pos itself, so the outer loop must not
                            // advance it again.
                            tag.parseAttribute();
                            continue;
                        }
                    }
                    tag.pos++;
                }
                // Resumes the outer scan after the closing '>', so '<' characters inside a value
                // never start a new top-level tag.
                this.pos = tag.pos;
                this.tags.add(tag);
            }
        }
    }
}
