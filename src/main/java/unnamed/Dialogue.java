/*
 * Plain data holder for a line's text, optional speaker, flags and choices.
 */
package unnamed;

public final class Dialogue {

    public byte flags = 0;
    public String text;
    public String speaker = null;
    public MailTemplate[] choices = null;
}
