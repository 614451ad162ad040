/*
 * Holds the shared state of a document-history view and recolors text from it: the selected
 * version, token index and author, the color mode and the time scale. Each setter updates that
 * state and then calls every registered DisplayListener synchronously through fireEvent.
 * setHistory must run before the color, index and layout methods, because it builds the
 * VersionDiffManager they read, selects the last version and rebuilds authorTable with hues from
 * WeightedPalette. Text colors come from the version where a token was first used, its scaled age
 * relative to the selected version, and the author's hue, all chosen by colorMode. getX and getY
 * map scaled times and token positions to pixels, and getSkipAction wraps moveVersion as a Swing
 * Action.
 */
package cue.diff.viz;

import cue.diff.data.Author;
import cue.diff.data.DiffVersion;
import cue.diff.data.Token;
import cue.diff.data.VersionDiffManager;
import cue.diff.viz.scale.DateScale;
import cue.diff.viz.scale.VersionScale;
import cue.historyflow.api.IDocumentHistory;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * All current display information is managed here.
 * 
 */
public class DisplayInfo
{
    /**
     * Listeners are called in the order they were added; a listener added twice is called twice,
     * and remove drops only its first occurrence.
     */
    private List listeners = Collections.synchronizedList(new ArrayList());

    /**
     * Maps an author name to its Author, which holds the hue and revision count; createAuthors
     * clears and refills it, and getAuthor also adds entries on demand.
     */
    private Map authorTable = new HashMap();
    /**
     * 200 grays indexed by brightness, so index 0 is the darkest and index 199 the lightest.
     */
    private Color[] agePalette;

    private VersionScale versionScale = new DateScale(this);

    private DiffVersion selectedVersion;
    private IDocumentHistory documentHistory;

    private VersionDiffManager diffManager;
    /**
     * When a version is selected, setCTI keeps this between 0 and the last token index of that
     * version.
     */
    int currentTokenIndex;
    /**
     * Length of the longest version, recomputed by setHistory; getY divides by it, so it must be
     * positive before getY is called.
     */
    int maxLength;

    private Author selectedAuthor;

    /**
     * Side result of getTextColor: it is set to true only in LINKS mode for a token first used in
     * the selected version, and it is read through is_isFirstTime after that call.
     */
    private boolean _isFirstTime = false;

    private ColorMode colorMode = ColorMode.GROUP;

    public DisplayInfo()
    {
        // Build color palette
        agePalette = new Color[200];
        for (int i = 0; i < 200; i++)
        {
            // dark gray to white
            int c = i + 55;
            // For example, i = 0 gives (55,55,55) and i = 199 gives (254,254,254).
            agePalette[i] = new Color(c, c, c);
        }

    }

    /**
     * COLOR_CHANGE fires even when the mode is unchanged.
     */
    void setColorMode(ColorMode colorMode)
    {
        this.colorMode = colorMode;
        fireEvent(DisplayEvent.COLOR_CHANGE);
    }

    public void setSelectedVersion(DiffVersion selectedVersion)
    {
        // The current index is passed by value before it is clamped, so it can trigger a second
        // event: with index 50 and a new version of 10 tokens, setCTI clamps to 9, then 50 != 9
        // fires TEXT_POSITION_CHANGE as well.
        setSelectedVersion(selectedVersion, currentTokenIndex);
    }

    public void setSelectedVersion(DiffVersion selectedVersion, int tokenIndex)
    {
        // Versions are compared by identity, so VERSION_SELECTION_CHANGE fires only when a
        // different object is selected, and a null selection is allowed.
        if(selectedVersion != this.selectedVersion)
        {
            this.selectedVersion = selectedVersion;
            // The index is brought within the tokens of the new version.
            setCTI(currentTokenIndex);
            fireEvent(DisplayEvent.VERSION_SELECTION_CHANGE);
        }
        // The index is compared before it is clamped, so an out-of-range index fires
        // TEXT_POSITION_CHANGE even if clamping leaves currentTokenIndex unchanged.
        if(tokenIndex != currentTokenIndex)
        {
            setCTI(tokenIndex);
            fireEvent(DisplayEvent.TEXT_POSITION_CHANGE);
        }
    }

    /**
     * AUTHOR_CHANGE fires on every call, including a null author or the same author again.
     */
    public void setSelectedAuthor(Author author)
    {
        this.selectedAuthor = author;
        fireEvent(DisplayEvent.AUTHOR_CHANGE);
    }

    public void setCurrentTokenIndex(int currentTokenIndex)
    {
        setCTI(currentTokenIndex);
        // The event fires even if the index did not change, or was not stored because no version
        // is selected.
        fireEvent(new DisplayEvent(this, DisplayEvent.TEXT_POSITION_CHANGE));
    }

    /**
     * Clamps the index into the selected version's tokens: -3 becomes 0, and 12 becomes 9 with 10
     * tokens; with an empty token array the result is -1. With no selection the old index is kept.
     */
    private void setCTI(int c)
    {
        if(selectedVersion == null)
        {
            return;
        }
        if(c < 0)
        {
            c = 0;
        }
        currentTokenIndex = Math.min(c, selectedVersion.tokens.length - 1);
    }

    private void moveVersion(int inc)
    {
        // A result of -1 means no history or no matching selected version, so nothing moves.
        int selectedIndex = getSelectedIndex();
        if(selectedIndex < 0)
        {
            return;
        }
        int size = diffManager.diffVersions.length;
        // The target is clamped to the ends, so stepping back from index 0 reselects the same
        // version and fires no version event.
        int c = Math.max(0, Math.min(size - 1, selectedIndex + inc));
        setSelectedVersion(diffManager.diffVersions[c]);
    }

    public int getSelectedIndex()
    {
        return getIndex(selectedVersion);
    }

    /**
     * Linear search by identity, not equals; returns -1 when no history is loaded or v is not in
     * the array.
     */
    public int getIndex(DiffVersion v)
    {
        if(diffManager == null || diffManager.diffVersions == null)
        {
            return -1;
        }
        int selectedIndex = -1;
        for (int i = 0; i < diffManager.diffVersions.length; ++i)
        {
            if(diffManager.diffVersions[i] == v)
            {
                selectedIndex = i;
                break;
            }
        }
        return selectedIndex;
    }

    public DiffVersion getSelectedVersion()
    {
        return selectedVersion;
    }

    public Author getSelectedAuthor()
    {
        return selectedAuthor;
    }

    public void addListener(DisplayListener d)
    {
        listeners.add(d);
    }

    public void removeListener(DisplayListener d)
    {
        listeners.remove(d);
    }

    private void fireEvent(int type)
    {
        fireEvent(new DisplayEvent(this, type));
    }

    /**
     * Listeners run on the caller's thread, and an exception from one stops the rest from being
     * called.
     */
    private void fireEvent(DisplayEvent d)
    {
        for (Iterator i = listeners.iterator(); i.hasNext();)
        {
            ((DisplayListener) i.next()).displayChanged(d);
        }
    }

    public double scale(DiffVersion d)
    {
        return versionScale.scale(d);
    }

    public void setVersionScale(VersionScale scale)
    {
        versionScale = scale;
        // SCALE_CHANGE lets listeners recompute positions and ages that depend on the scale.
        fireEvent(DisplayEvent.SCALE_CHANGE);
    }

    /** MANAGE AUTHOR OBJECTS **/

    public void setHistory(IDocumentHistory history)
    {
        // The newest version, which is the last in the array, becomes selected. The token index is
        // then clamped to 0, and HISTORY_CHANGE fires only after the authors and maxLength are
        // rebuilt.
        documentHistory = history;
        diffManager = new VersionDiffManager(history);
        int n = diffManager.diffVersions.length;
        selectedVersion = (n == 0 ? null : diffManager.diffVersions[n - 1]);
        // The index is set directly, so no TEXT_POSITION_CHANGE event fires for it.
        setCTI(0);
        createAuthors(diffManager.diffVersions);
        // This runs after createAuthors, so if createAuthors skipped the name as anonymous,
        // getAuthor adds it to authorTable here.
        selectedAuthor = (selectedVersion == null ? null
                : getAuthor(selectedVersion.version.getAuthor()));

        maxLength = 0;
        for (int i = 0; i < diffManager.diffVersions.length; ++i)
        {
            maxLength = Math.max(maxLength, diffManager.diffVersions[i].length);
        }

        fireEvent(DisplayEvent.HISTORY_CHANGE);
    }

    public VersionDiffManager getDiffManager()
    {
        return diffManager;
    }

    /**
     * We don't know about tokens here
     * 
     * @param s
     *            author
     * @return author color
     */
    public Color getAuthorLabelColor(String s)
    {
        // An age of -1 acts as age 0 in every mode except LINKS, giving the brightest color:
        // palette index 199 for anonymous names, or brightness 1.0 for others. In LINKS it stays
        // -1, so the deselected brightness is 0.2 * 2 = 0.4.
        return getColor(-1, s);
    }

    public Color getTextColor(Token token)
    {
        // Reset first so that a true value from an earlier token does not carry over.
        _isFirstTime = false;
        // diffManager is dereferenced here, so setHistory must have run.
        DiffVersion firstUse = diffManager.getFirstUse(token);

        if(colorMode == ColorMode.RECENT_CHANGES)
        {
            // Only tokens that first appear in the selected version stand out; all earlier text is
            // gray.
            if(firstUse == selectedVersion)
            {
                return getBrightColor(selectedVersion.version.getAuthor());
            }
            else
            {
                return Color.gray;
            }
        }
        else if(colorMode == ColorMode.INDIVIDUAL_AUTHOR)
        {
            Author a = getSelectedAuthor();
            // Matches on the author of the token's first-use version, and ignores age.
            if(a != null && a.getName() != null && a.getName().equals(firstUse.version.getAuthor()))
            {
                return Color.getHSBColor(getHue(a.getName()), 0.5f, 1.0f);
            }
            else
            {
                return Color.gray;
            }
        }
        else if(colorMode == ColorMode.LINKS)
        {
            if(firstUse == selectedVersion)
            {
                _isFirstTime = true;
            }
        }

        // LINKS and every other mode not handled above use the age-based color.
        return getColor(token);
    }

    public Color getAuthorLabelColor(Author author)
    {
        if(author == null)
        {
            return DisplayConstants.unknownAuthorColor;
        }

        // Modes that neither show recent changes nor are LINKS color labels as if the age were 0;
        // the others use the full-brightness hue.
        if(!colorMode.showRecentChanges && !(colorMode == ColorMode.LINKS))
        {
            return getColor(0.0, author.getName());
        }

        return getBrightColor(author.getName());
    }

    /**
     * Get text color from first-use information
     * 
     * @param token
     *            the token to find the color of
     * @return text color
     */
    private Color getColor(Token token)
    {
        // Ages are measured from the selected version's scaled time.
        double t = versionScale.scale(selectedVersion);
        return getColor(t, token);
    }

    /**
     * Get reference color for marker
     * 
     * @param currentTime
     *            scaled time the token's age is measured from
     * @param token
     *            token to get color of
     * @return marker color
     */
    public Color getColor(double currentTime, Token token)
    {
        DiffVersion firstUse = diffManager.getFirstUse(token);
        // For example, a current time of 0.8 and a first use at 0.5 give an age of 0.3; the age is
        // negative when the first use comes after the current time.
        double t = currentTime - versionScale.scale(firstUse);
        return getColor(t, firstUse.version.getAuthor());
    }

    private Color getColor(double age, String authorName)
    {
        // The checks run in order: recent-change modes with a non-negative age, and LINKS, take
        // the dark deselected colors; a negative age elsewhere is treated as 0.
        if(((colorMode.showRecentChanges) && age >= 0) || (colorMode == ColorMode.LINKS))
        {
            return getDeselectedColor(age, authorName);
        }
        else if(age < 0)
        {
            age = 0;
        }
        if(colorMode == ColorMode.INDIVIDUAL_AUTHOR)
        {
            boolean isSelectedAuthor = authorName != null && getSelectedAuthor() != null
                    && authorName.equals(getSelectedAuthor().getName());
            if(isSelectedAuthor)
            {
                return Color.getHSBColor(getHue(authorName), 0.5f, 1.0f);
            }
            else
            {
                return getDeselectedColor(age, authorName);
            }
        }

        if(authorIsAnonymous(authorName))
        {
            // Age 0 gives index 199 and age 1 gives index 0; the index stays in range only for
            // ages between 0 and 1.
            return agePalette[(int) ((agePalette.length - 1) * (1 - age))];
        }

        // In AGE mode the saturation is 0, so only brightness varies, from 1.0 at age 0 down to
        // 0.3 at age 1.
        return Color.getHSBColor(getHue(authorName),
                colorMode == ColorMode.AGE ? 0.0f : 0.5f,
                0.3f + 0.7f * (float) (1.0 - age));
    }

    public Color getBrightColor(String authorName)
    {
        // Uses Author.isAnonymous directly, unlike authorIsAnonymous, so null and empty names go
        // on to getHue.
        if(Author.isAnonymous(authorName))
        {
            return Color.white;
        }

        return Color.getHSBColor(getHue(authorName), 0.5f, 1.0f);
    }

    public Color getDeselectedColor(double age, String authorName)
    {
        int n = agePalette.length - 1;
        if(colorMode == ColorMode.LINKS)
        {
            if(authorIsAnonymous(authorName))
            {
                // At age 0 this is index (int) (0.15 * 199) = 29, a dark gray of 84.
                return agePalette[(int) (0.15 * n * (1.0 - age))];
            }

            return Color.getHSBColor(getHue(authorName), 0.4f, 0.2f * (float) (1.0 - age));
        }

        // In INDIVIDUAL_AUTHOR mode non-selected text has a fixed darkness: palette index 25 (gray
        // 80) or brightness 0.4, regardless of age.
        boolean ignoreAge = colorMode == ColorMode.INDIVIDUAL_AUTHOR;
        if(authorIsAnonymous(authorName))
        {
            return agePalette[ignoreAge ? 25 : (int) (0.15 * n * (1.0 - age))];
        }

        return Color.getHSBColor(getHue(authorName), colorMode == ColorMode.AGE ? 0.0f : 0.5f,
                ignoreAge ? 0.4f : 0.4f * (float) (1.0 - age));
    }

    /**
     * Returns true for null, the empty string, or a name Author considers anonymous.
     * 
     * @param authorName
     *            name of author
     * @return true if is anonymous
     */
    private static boolean authorIsAnonymous(String authorName)
    {
        if(authorName == null || authorName.length() == 0 || Author.isAnonymous(authorName))
        {
            return true;
        }
        return false;
    }

    private float getHue(String authorName)
    {
        Author author = (Author) authorTable.get(authorName);
        if(author == null)
        {
            System.err.println("getHue on unstored author");
            // The fallback hue comes from the name's hash, in steps of 1/256 within [0, 1).
            return Math.abs(authorName.hashCode()) % 256 / 256.0f;
        }
        return author.getHue();
    }

    public Author[] getAuthors()
    {
        // The order follows the HashMap and is not defined; createAuthors sorts the result itself.
        return (Author[]) authorTable.values().toArray(new Author[authorTable.size()]);
    }

    private Author getAuthor(String name)
    {
        Author author = (Author) authorTable.get(name);
        if(author == null)
        {
            author = new Author(name);
            authorTable.put(name, author);
        }
        return author;
    }

    private void createAuthors(DiffVersion[] dvs)
    {
        authorTable.clear();

        for (int i = 0; i < dvs.length; i++)
        {
            String name = dvs[i].version.getAuthor();
            // Anonymous names get no entry or revision count here, so they receive no hue.
            if(!Author.isAnonymous(name))
            {
                getAuthor(name).addRevision();
            }
        }

        Author[] authors = getAuthors();
        Arrays.sort(authors, Author.getRevisionComparator());

        double[] weights = new double[authors.length];
        for (int i = 0; i < authors.length; i++)
        {
            weights[i] = authors[i].getNumRevisions();
        }
        // Hues are paired with authors by their sorted position, and each hue's share follows that
        // author's revision count.
        float[] hues = WeightedPalette.hues(weights);
        for (int i = 0; i < hues.length; i++)
        {
            authors[i].setHue(hues[i]);
        }
    }

    /** Checks if link should be thought of as an internal link */
    public static boolean isInternalLink(String s)
    {
        // True when a quote is followed directly by / or #, so href="/page" and href="#top" count
        // as internal and href="http:..." does not.
        if(s.indexOf("\"/") != -1 || s.indexOf("\"#") != -1)
        {
            return true;
        }
        return false;
    }

    public boolean is_isFirstTime()
    {
        return _isFirstTime;
    }

    public ColorMode getColorMode()
    {
        return colorMode;
    }

    public int getX(int width, DiffVersion d)
    {
        // A 20-pixel margin on each side: scale 0 maps to x = 20 and scale 1 to width - 20; with
        // width 440, scale 0.5 gives 220.
        return (int) (20 + (width - 40) * scale(d));
    }

    public int getY(int height, int where)
    {
        // Integer arithmetic with a 25-pixel margin: height 450, where 500 and maxLength 1000 give
        // 25 + 400 * 500 / 1000 = 225.
        return 25 + ((height - 50) * where) / maxLength;
    }

    public int getCurrentTokenIndex()
    {
        return currentTokenIndex;
    }

    public IDocumentHistory getHistory()
    {
        return documentHistory;
    }

    /**
     * Swing action that moves the selection by delta versions, for example -1 for the previous
     * version and +1 for the next.
     */
    private static class VersionSkipper extends AbstractAction
    {
        private final int delta;
        final DisplayInfo owner;

        public VersionSkipper(DisplayInfo info, int delta)
        {
            this.owner = info;
            this.delta = delta;
        }

        public void actionPerformed(ActionEvent e)
        {
            owner.moveVersion(delta);
        }

    }

    public Action getSkipAction(int delta)
    {
        return new VersionSkipper(this, delta);
    }

}
