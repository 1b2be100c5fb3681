/*
 * Stacks a summary line, six rows of equally wide buttons and a font list. Every button is tagged
 * by its ReaderButton, registered in an enum map and handled by this view's own onClick. onClick
 * sorts the tag into font, brightness, line spacing, day mode, theme or page turning and calls the
 * matching PageChangeListener method; a theme or flip press also makes the pressed button the only
 * selected one in its group. init and applySettings mark the current theme and flip mode by index.
 * The font list is rebuilt from a given list or from a directory scan.
 */
package com.obletec.bplusc.reader;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetix.client.R;

/**
 * The display settings panel of the text readers: font size, brightness, theme, line spacing, page
 * turning and day/night mode, each a row of buttons tagged with its ReaderButton, and the fonts
 * found on the device. A press goes to the PageChangeListener; the reader applies the setting and
 * may disable a button that has reached its limit.
 */
public class ReaderDisplaySettingView extends LinearLayout implements View.OnClickListener {
    /**
     * Array positions are the indexes that select and indexOf use, so index 1 is FLIPSIMULATE even
     * though it is not second in the enum.
     */
    private static final ReaderButton[] FLIPS = { ReaderButton.FLIPNONE, ReaderButton.FLIPSIMULATE,
            ReaderButton.FLIPSMOOTH, ReaderButton.FLIPTRANSLATE };
    /**
     * Same role for themes: index 0 is THEMEWHITE and index 4 is THEMEDARK.
     */
    private static final ReaderButton[] THEMES = { ReaderButton.THEMEWHITE,
            ReaderButton.THEMEGREEN, ReaderButton.THEMESHEEPSKIN, ReaderButton.THEMEPINK,
            ReaderButton.THEMEDARK };

    private PageChangeListener listener;
    /**
     * Holds every button made by addRow; select and setButtonEnabled look buttons up here by their
     * tag.
     */
    private final Map<ReaderButton, Button> buttons = new EnumMap<ReaderButton, Button>(ReaderButton.class);
    private final LinearLayout fontRow;
    private final TextView summaryView;
    private List fonts = new ArrayList();

    public ReaderDisplaySettingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        summaryView = new TextView(context);
        addView(summaryView);
        addRow(new ReaderButton[] { ReaderButton.FONTDECREASE, ReaderButton.FONTINCREASE },
                new String[] { "A-", "A+" });
        addRow(new ReaderButton[] { ReaderButton.LIGHTDOWN, ReaderButton.LIGHTUP },
                new String[] { "-", "+" });
        addRow(THEMES, new String[] { "1", "2", "3", "4", "5" });
        addRow(new ReaderButton[] { ReaderButton.FORMATCOMPACT, ReaderButton.FORMATSTANDARD,
                ReaderButton.FORMATLOOSE }, new String[] { "=", "==", "===" });
        addRow(FLIPS, new String[] { "0", "(", "|", ">" });
        addRow(new ReaderButton[] { ReaderButton.DAYMODEBUTTON }, new String[] { "*" });
        fontRow = new LinearLayout(context);
        fontRow.setOrientation(VERTICAL);
        addView(fontRow);
        updateUIResource();
    }

    private void addRow(ReaderButton[] types, String[] labels) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // Types and labels are paired by position, so labels needs at least as many entries as
        // types.
        for (int i = 0; i < types.length; i++) {
            Button button = new Button(getContext());
            button.setText(labels[i]);
            button.setTag(types[i]);
            button.setOnClickListener(this);
            buttons.put(types[i], button);
            row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row);
    }

    public void setListener(PageChangeListener listener) {
        this.listener = listener;
    }

    public void setSettingListener(PageChangeListener listener) {
        setListener(listener);
    }

    @Override
    public void onClick(View v) {
        ReaderButton type = (ReaderButton) v.getTag();
        // Before a listener is set, or after release, presses do nothing.
        if (listener == null || type == null) {
            return;
        }
        switch (type) {
        case FONTINCREASE:
        case FONTDECREASE:
            listener.onFontChange(type);
            break;
        case LIGHTUP:
        case LIGHTDOWN:
            listener.onBrightnessChange(type);
            break;
        case FORMATCOMPACT:
        case FORMATSTANDARD:
        case FORMATLOOSE:
            listener.onLineSpacingChange(type);
            break;
        case DAYMODEBUTTON:
            listener.onModeChange(type);
            break;
        default:
            // Every button added in the constructor falls into a case above or into THEMES or
            // FLIPS, so this pair of checks covers the rest.
            if (indexOf(THEMES, type) >= 0) {
                // The pressed theme becomes the only selected one before the reader hears of it.
                select(THEMES, indexOf(THEMES, type));
                listener.onThemeChange(type);
            } else if (indexOf(FLIPS, type) >= 0) {
                select(FLIPS, indexOf(FLIPS, type));
                listener.onPageTurnChange(type);
            }
            break;
        }
    }

    /**
     * The reader's description of the display now in use, shown at the top of the panel.
     */
    public void updateDisplaySettings(String settings) {
        // A null description shows an empty line.
        summaryView.setText(settings == null ? "" : settings);
    }

    public void setPageConfig(String pageConfig) {
        updateDisplaySettings(pageConfig);
    }

    public void setButtonEnabled(ReaderButton type, boolean enabled) {
        Button button = buttons.get(type);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Marks the current page turning mode (index into FLIPNONE, FLIPSIMULATE, FLIPSMOOTH,
     * FLIPTRANSLATE, the readers' modes 0 to 3) and theme as chosen.
     */
    public void init(float fontScale, int flipMode, int themeIndex) {
        // An index outside 0 to 3 leaves no flip button selected, because select marks only the
        // position that matches.
        select(FLIPS, flipMode);
        select(THEMES, themeIndex);
    }

    public void applySettings(float textScale, int flipType, int dayMode) {
        select(FLIPS, flipType);
        // dayMode picks the theme button by its position in THEMES, as themeIndex does in init.
        select(THEMES, dayMode);
        // Leaves the day/night button enabled, whatever its earlier state.
        setButtonEnabled(ReaderButton.DAYMODEBUTTON, true);
    }

    /**
     * Font files found on the device; each gets a row naming it.
     */
    public void setFonts(List fontFiles) {
        // The list passed in is kept as given, not copied; null becomes an empty list and leaves
        // no font rows.
        fonts = fontFiles == null ? new ArrayList() : fontFiles;
        fontRow.removeAllViews();
        for (Object font : fonts) {
            TextView name = new TextView(getContext());
            // A File shows only its name, so /fonts/a.ttf shows a.ttf; any other item shows its
            // string form.
            name.setText(font instanceof File ? ((File) font).getName() : String.valueOf(font));
            fontRow.addView(name);
        }
    }

    /**
     * Lists the font files (.ttf) in the directory at path.
     */
    public void setFontPath(String path) {
        List found = new ArrayList();
        // A null path, or one that listFiles cannot read as a directory, gives null here and so an
        // empty font list.
        File[] files = path == null ? null : new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                // Lower-casing makes the match ignore case, so A.TTF is listed as well as a.ttf.
                if (file.getName().toLowerCase().endsWith(".ttf")) {
                    found.add(file);
                }
            }
        }
        setFonts(found);
    }

    public void setFontList(List fontFiles) {
        setFonts(fontFiles);
    }

    /**
     * The chosen font has gone: the system font is in use again.
     */
    public void resetFontSelection() {
        for (int i = 0; i < fontRow.getChildCount(); i++) {
            // Only the selected state changes; the rows themselves stay.
            fontRow.getChildAt(i).setSelected(false);
        }
    }

    public void setExpanded(boolean expanded) {
        // GONE rather than INVISIBLE frees the list's space in the panel.
        fontRow.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public void refresh() {
        requestLayout();
    }

    public void applyTheme() {
        updateUIResource();
    }

    public void updateUIResource() {
        int color = getResources().getColor(R.color.bookreader_title_color);
        for (Button button : buttons.values()) {
            button.setTextColor(color);
        }
    }

    public void release() {
        // With no listener, onClick returns at once, so a released panel sends nothing to the
        // reader.
        listener = null;
        fontRow.removeAllViews();
    }

    private void select(ReaderButton[] group, int index) {
        for (int i = 0; i < group.length; i++) {
            // Each button in the group is set, so the previous choice is cleared; for example,
            // index 2 in FLIPS selects FLIPSMOOTH and deselects the other three.
            buttons.get(group[i]).setSelected(i == index);
        }
    }

    private static int indexOf(ReaderButton[] group, ReaderButton type) {
        for (int i = 0; i < group.length; i++) {
            if (group[i] == type) {
                return i;
            }
        }
        // -1 marks a button that is in neither group.
        return -1;
    }
}
