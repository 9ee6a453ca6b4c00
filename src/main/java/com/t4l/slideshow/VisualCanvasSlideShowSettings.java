/*
 * Holds slideshow settings and notifies PropertyChangeListeners when they change. The constructor
 * fixes a preference key prefix and then calls load. Load reads the persisted values from
 * PreferenceManager.roaming under prefix plus property name, and resets the remaining values to
 * fixed defaults. Each setter does nothing when the value is unchanged. Otherwise it updates the
 * field, writes persisted properties back under the same key, and fires an event named by the
 * property constant. Events are held back while startPropertyChanges calls outnumber
 * stopPropertyChanges calls, and the closing stop fires a single MULTIPLE event instead.
 */
package com.t4l.slideshow;

import com.t4l.prefs.PreferenceManager;
import com.t4l.transition.BricTransitionRenderer;
import com.t4l.transition.DefaultTransitions;
import com.t4l.transition.Transition;
import com.t4l.transition.TransitionManager;
import com.t4l.transition.TransitionOption;

import java.awt.DisplayMode;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import org.apache.commons.lang.ObjectUtils;

public class VisualCanvasSlideShowSettings {

	/**
	 * Created in the constructor before load runs, and used as the source of every event;
	 * listeners can only be added after construction.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	/**
	 * Codes passed to setOutputFormat; load falls back to SCREEN_OUTPUT_FORMAT when nothing is
	 * stored.
	 */
	public static final int WEB_OUTPUT_FORMAT = 0;

	public static final int FILE_OUTPUT_FORMAT = 1;

	public static final int SCREEN_OUTPUT_FORMAT = 2;

	/**
	 * Codes passed to setHtmlExportDestination; load falls back to FILE_HTML_EXPORT_DESTINATION
	 * when nothing is stored.
	 */
	public static final int FILE_HTML_EXPORT_DESTINATION = 10;

	public static final int FTP_HTML_EXPORT_DESTINATION = 11;

	public static final int WEBDAV_HTML_EXPORT_DESTINATION = 12;

	public static final int ZIP_HTML_EXPORT_DESTINATION = 13;

	public static final int WEBBLENDER_HTML_EXPORT_DESTINATION = 14;

	//
	//
	// Property names
	//
	//
	public static final String OUTPUT_FORMAT = "OUTPUT_FORMAT";

	/**
	 * Each property name constant is both the event name and the suffix appended to
	 * preferenceManagerKey to form the stored key. For example, the default prefix gives
	 * "VisualCanvasSlideShowSettings.TRANSITION_DURATION".
	 */
	public static final String TRANSITION_DURATION = "TRANSITION_DURATION";

	public static final String IS_CHANGING_MANUALLY = "IS_CHANGING_MANUALLY";

	public static final String DEFAULT_SLIDE_DURATION = "DEFAULT_SLIDE_DURATION";

	public static final String DISPLAY_MODE = "DISPLAY_MODE";

	public static final String IS_ORDER_RANDOM = "IS_ORDER_RANDOM";

	public static final String TRANSITION_NAME = "TRANSITION_NAME";
	public static final String TRANSITION_OPTION = "TRANSITION_OPTION";

	public static final String IS_LOOPING = "IS_LOOPING";

	public static final String IS_WAITING_FOR_SOUND = "IS_WAITING_FOR_SOUND";

	public static final String IS_USING_BACKGROUND_SOUND = "IS_USING_BACKGROUND_SOUND";

	public static final String BACKGROUND_SOUND_FILE = "BACKGROUND_SOUND_FILE";

	public static final String BACKGROUND_SOUND_VOLUME = "BACKGROUND_SOUND_VOLUME";

	public static final String CURRENT_THEME = "CURRENT_THEME";

	public static final String HTML_EXPORT_DESTINATION = "HTML_EXPORT_DESTINATION";

	public static final String HTML_INCLUDE_TITLE_PAGE = "HTML_INCLUDE_TITLE_PAGE";

	public static final String HTML_INCLUDE_RUNNING_TEXT = "HTML_INCLUDE_RUNNING_TEXT";

	public static final String HTML_TITLE_PAGE_TEXT = "HTML_TITLE_PAGE_TEXT";

	public static final String HTML_RUNNING_TEXT = "HTML_RUNNING_TEXT";

	public static final String EXPORT_ENABLED = "EXPORT_ENABLED";

	/**
	 * Event name fired by stopPropertyChanges, with null old and new values, when the outermost
	 * batch of changes ends; listeners should then re-read every property they depend on.
	 */
	public static final String MULTIPLE = "MULTIPLE";

	/**
	 * Attributes
	 */
	protected String preferenceManagerKey;

	protected int outputFormat;

	protected long transitionDuration; // ms

	/**
	 * Not read by load and never persisted, so it stays true until setExportEnabled changes it.
	 */
	protected boolean exportEnabled = true;

	protected boolean isChangingManually; // true: manually, false:

											// automatically

	protected long defaultSlideDuration; // ms

	protected DisplayMode displayMode;

	protected boolean isOrderRandom;

	protected Transition transitionName;
	protected TransitionOption transitionOption;

	protected boolean isLooping;

	protected boolean isWaitingForSound;

	protected boolean isUsingBackgroundSound;

	protected File backgroundSoundFile;

	/**
	 * Stored beside the file under the key BACKGROUND_SOUND_FILE plus "Name"; it may differ from
	 * the file's own name when set through the two-argument setter.
	 */
	protected String backgroundSoundFileName;

	protected float backgroundSoundVolume;

	protected SlideShowTheme currentTheme;

	protected int htmlExportDestination;

	protected boolean htmlIncludeTitlePage;
	protected boolean htmlIncludeRunningText;
	protected String htmlTitlePageText;
	protected String htmlRunningText;

	/**
	 * Nesting depth of startPropertyChanges calls; only at zero do the firePropertyChange helpers
	 * pass events on.
	 */
	protected int currentPropertyChangeTransactions = 0;

	/**
	 * Run from the constructor after preferenceManagerKey has its trailing dot, since every key
	 * below is built from it.
	 */
	protected void load() {
		outputFormat = PreferenceManager.roaming.getInt(preferenceManagerKey + VisualCanvasSlideShowSettings.OUTPUT_FORMAT,
				VisualCanvasSlideShowSettings.SCREEN_OUTPUT_FORMAT);
	    transitionDuration = PreferenceManager.roaming.getLong(preferenceManagerKey + VisualCanvasSlideShowSettings.TRANSITION_DURATION,
				2000L);
		isChangingManually = PreferenceManager.roaming.getBoolean(preferenceManagerKey + VisualCanvasSlideShowSettings.IS_CHANGING_MANUALLY,
				false);
		defaultSlideDuration = PreferenceManager.roaming.getLong(preferenceManagerKey + VisualCanvasSlideShowSettings.DEFAULT_SLIDE_DURATION,
				3000L);
		// An absent or unknown stored transition name makes the lookup return null, which then
		// falls back to BLEND.
		transitionName = TransitionManager.Legacy.getTransitionByName(PreferenceManager.roaming.getString(preferenceManagerKey + VisualCanvasSlideShowSettings.TRANSITION_NAME, 
				null));
		if (transitionName == null) {
		    transitionName = BricTransitionRenderer.BLEND;
		}
		if (transitionName == null) {
		    transitionName = BricTransitionRenderer.BLEND;
		}
		// The option is resolved against the chosen transition's name, so this must come after the
		// fallback above; when no option is stored, the NoOption key is looked up.
		transitionOption = TransitionManager.Legacy.getTransitionOptionByNames(transitionName.getName(),
		        PreferenceManager.roaming.getString(preferenceManagerKey + VisualCanvasSlideShowSettings.TRANSITION_OPTION, 
				        DefaultTransitions.NoOption.getKey()));
		isLooping = PreferenceManager.roaming.getBoolean(preferenceManagerKey + VisualCanvasSlideShowSettings.IS_LOOPING, false);
		htmlExportDestination = PreferenceManager.roaming.getInt(preferenceManagerKey + VisualCanvasSlideShowSettings.HTML_EXPORT_DESTINATION,
				VisualCanvasSlideShowSettings.FILE_HTML_EXPORT_DESTINATION);
		
		// Without stored values, background sound is off, no file is set and the volume is full at
		// 1.0f.
		isUsingBackgroundSound = PreferenceManager.roaming.getBoolean(preferenceManagerKey + VisualCanvasSlideShowSettings.IS_USING_BACKGROUND_SOUND,
				false);
		backgroundSoundFile = PreferenceManager.roaming.getFile(preferenceManagerKey + VisualCanvasSlideShowSettings.BACKGROUND_SOUND_FILE,
				null);
		backgroundSoundFileName = PreferenceManager.roaming.getString(preferenceManagerKey + VisualCanvasSlideShowSettings.BACKGROUND_SOUND_FILE + "Name",
				null);
		backgroundSoundVolume = PreferenceManager.roaming.getFloat(preferenceManagerKey + VisualCanvasSlideShowSettings.BACKGROUND_SOUND_VOLUME,
				1.0f);
		// The theme, display mode, random order, waiting for sound and HTML title and running text
		// settings are not read from preferences; every load resets them to these values.
		currentTheme = null;

		displayMode = null;
		isOrderRandom = false;
		isWaitingForSound = true;
		

		htmlIncludeTitlePage = false;
		htmlIncludeRunningText = false;
		htmlTitlePageText = "";
		htmlRunningText = "";
	}

	public boolean isHtmlIncludingTitlePage() {
		return htmlIncludeTitlePage;
	}
	
	

	public void setHtmlIncludingTitlePage(boolean newValue) {
		if (this.htmlIncludeTitlePage != newValue) {
			this.htmlIncludeTitlePage = newValue;
			// The old value is passed as the negation of the new one, which is correct because the
			// guard ensures the value actually changed.
			firePropertyChange(HTML_INCLUDE_TITLE_PAGE, !newValue, newValue);
		}
	}
	
	public boolean isHtmlIncludingRunningText() {
		return htmlIncludeRunningText;
	}

	public void setHtmlIncludingRunningText(boolean newValue) {
		if (this.htmlIncludeRunningText != newValue) {
			this.htmlIncludeRunningText = newValue;
			firePropertyChange(HTML_INCLUDE_RUNNING_TEXT, !newValue, newValue);
		}
	}

	public String getHtmlTitlePageText() {
		return htmlTitlePageText;
	}

	public void setHtmlTitlePageText(String newValue) {
		// ObjectUtils.equals treats two nulls as equal, so a change between null and a string
		// still counts as a change and fires an event.
		if (!ObjectUtils.equals(htmlTitlePageText, newValue)) {
			String oldValue = htmlTitlePageText;
			this.htmlTitlePageText = newValue;
			firePropertyChange(HTML_TITLE_PAGE_TEXT, oldValue, newValue);
		}
	}

	public String getHtmlRunningText() {
		return htmlRunningText;
	}

	public void setHtmlRunningText(String newValue) {
		if (!ObjectUtils.equals(htmlRunningText, newValue)) {
			String oldValue = htmlRunningText;
			this.htmlRunningText = newValue;
			firePropertyChange(HTML_RUNNING_TEXT, oldValue, newValue);
		}
	}


	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Calls must be paired with stopPropertyChanges. Nesting works: start, start, stop leaves the
	 * counter at 1 and fires nothing, and the second stop brings it to 0 and fires MULTIPLE once.
	 */
	public void startPropertyChanges() {
		currentPropertyChangeTransactions++;
	}

	public void stopPropertyChanges() {
		// An unpaired stop drives the counter negative, after which no event fires until a later
		// start brings it back to zero.
		currentPropertyChangeTransactions--;
		// The counter is already zero at this point, so the MULTIPLE event passes the check in the
		// helper.
		if (currentPropertyChangeTransactions == 0) {
			firePropertyChange(VisualCanvasSlideShowSettings.MULTIPLE, null, null);
		}
	}

	/**
	 * All three helpers drop the event while a batch is open rather than queueing it, so changes
	 * made inside a batch are reported only through MULTIPLE.
	 */
	private void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		if (currentPropertyChangeTransactions == 0) {
			propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * Int setters such as setOutputFormat and setHtmlExportDestination resolve to this overload by
	 * widening int to long, so their events carry Long values, e.g. old 2L and new 0L.
	 */
	private void firePropertyChange(String propertyName, long oldValue, long newValue) {
		if (currentPropertyChangeTransactions == 0) {
			propertyChangeSupport.firePropertyChange(propertyName, new Long(oldValue), new Long(newValue));
		}
	}

	private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (currentPropertyChangeTransactions == 0) {
			propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	public int getHtmlExportDestination() {
		return htmlExportDestination;
	}

	public void setHtmlExportDestination(int htmlExportDestination) {
		if (this.htmlExportDestination != htmlExportDestination) {
			int oldDestination = this.htmlExportDestination;
			this.htmlExportDestination = htmlExportDestination;
			// The preference is written before the event fires, so a listener that reads
			// preferences already sees the new destination.
			PreferenceManager.roaming.setInt(preferenceManagerKey
					+ VisualCanvasSlideShowSettings.HTML_EXPORT_DESTINATION, htmlExportDestination);
			firePropertyChange(VisualCanvasSlideShowSettings.HTML_EXPORT_DESTINATION, oldDestination, htmlExportDestination);
		}
	}

	public void setOutputFormat(int newOutputFormat) {
		if (newOutputFormat != outputFormat) {
			int oldFormat = outputFormat;
			outputFormat = newOutputFormat;
			PreferenceManager.roaming.setInt(preferenceManagerKey + VisualCanvasSlideShowSettings.OUTPUT_FORMAT, newOutputFormat);
			firePropertyChange(VisualCanvasSlideShowSettings.OUTPUT_FORMAT, oldFormat, newOutputFormat);
		}
	}

	public int getOutputFormat() {
		return outputFormat;
	}

	public SlideShowTheme getCurrentTheme() {
		return currentTheme;
	}

	public void setCurrentTheme(SlideShowTheme newValue) {
		// Compares by identity, so an equal but distinct theme object still counts as a change.
		if (currentTheme != newValue) {
			SlideShowTheme oldValue = currentTheme;
			currentTheme = newValue;
			// The event goes out before the old theme is disposed, so listeners receive an old
			// value that is still usable; passing null disposes the current theme.
			firePropertyChange(VisualCanvasSlideShowSettings.CURRENT_THEME, oldValue, newValue);
			if (oldValue != null) {
				oldValue.dispose();
			}
		}
	}

	public VisualCanvasSlideShowSettings() {
		this(null);
	}

	/**
	 * Uses the given key as prefix for all stored preferences; a trailing dot is added if missing.
	 */
	public VisualCanvasSlideShowSettings(String preferencesKey) {
		propertyChangeSupport = new PropertyChangeSupport(this);
		preferenceManagerKey = preferencesKey;
		// A null key gives "VisualCanvasSlideShowSettings."; a key such as "show" becomes "show.",
		// so stored keys read like "show.OUTPUT_FORMAT".
		if (preferenceManagerKey == null) {
			preferenceManagerKey = "VisualCanvasSlideShowSettings.";
		} else if (!preferenceManagerKey.endsWith(".")) {
			preferenceManagerKey = preferenceManagerKey + ".";
		}
		load();
	}

	/**
	 * Compared by identity and kept in memory only; load resets it to null.
	 */
	public void setDisplayMode(DisplayMode newValue) {
		if (displayMode != newValue) {
			Object oldValue = displayMode;
			displayMode = newValue;
			firePropertyChange(VisualCanvasSlideShowSettings.DISPLAY_MODE, oldValue, newValue);
		}
	}

	/**
	 * Method getDefaultSlideDurationInMillis
	 * 
	 * @return long
	 */
	public long getDefaultSlideDurationInMillis() {
		return defaultSlideDuration;
	}

	/**
	 * Method getDefaultSlideDurationInSecs
	 * 
	 * @return float
	 */
	public float getDefaultSlideDurationInSecs() {
		// Dividing by a float keeps the fraction, e.g. 2500 ms gives 2.5.
		return defaultSlideDuration / 1000f;
	}

	public void setDefaultSlideDurationInMillis(long ms) {
		if (defaultSlideDuration != ms) {
			long oldValue = defaultSlideDuration;
			defaultSlideDuration = ms;
			PreferenceManager.roaming.setLong(preferenceManagerKey + VisualCanvasSlideShowSettings.DEFAULT_SLIDE_DURATION,
					ms);
			firePropertyChange(VisualCanvasSlideShowSettings.DEFAULT_SLIDE_DURATION, oldValue, ms);
		}
	}

	public void setDefaultSlideDurationInSecs(float sec) {
		// The cast truncates toward zero, e.g. 2.5 s gives 2500 ms and 0.0019 s gives 1 ms.
		setDefaultSlideDurationInMillis((long) (sec * 1000f));
	}


	public void setTransitionDurationInMillis(long transitionDuration) {
		if (this.transitionDuration != transitionDuration) {
			long oldValue = this.transitionDuration;
			this.transitionDuration = transitionDuration;
			PreferenceManager.roaming.setLong(preferenceManagerKey + VisualCanvasSlideShowSettings.TRANSITION_DURATION,
					transitionDuration);
			firePropertyChange(VisualCanvasSlideShowSettings.TRANSITION_DURATION, oldValue, transitionDuration);
		}
	}

	public void setTransitionDurationInSecs(float secs) {
		// Same truncation as the slide duration; the int 1000 is promoted to float before
		// multiplying.
		setTransitionDurationInMillis((long) (secs * 1000));
	}

	/**
	 * Returns whether background sound is used.
	 * 
	 * @return boolean
	 */
	public boolean isUsingBackgroundSound() {
		return isUsingBackgroundSound;
	}

	/**
	 * Sets whether background sound is used.
	 * 
	 * @param newValue
	 *            true to use background sound
	 */
	public void setUsingBackgroundSound(boolean newValue) {
		if (isUsingBackgroundSound != newValue) {
			isUsingBackgroundSound = newValue;
			PreferenceManager.roaming.setBoolean(preferenceManagerKey + VisualCanvasSlideShowSettings.IS_USING_BACKGROUND_SOUND,
					newValue);
			firePropertyChange(VisualCanvasSlideShowSettings.IS_USING_BACKGROUND_SOUND, !newValue, newValue);
		}
	}

	/**
	 * Returns the backgroundSoundFile.
	 * 
	 * @return File
	 */
	public File getBackgroundSoundFile() {
		return backgroundSoundFile;
	}

	public String getBackgroundSoundFileName() {
		return backgroundSoundFileName;
	}

	/**
	 * Sets the backgroundSoundFile.
	 * 
	 * @param file
	 *            The backgroundSoundFile to set
	 * @param name
	 *            The name stored along with the file
	 */
	public void setBackgroundSoundFile(File file, String name) {
		// Compares by identity. An equal but different File object stores and fires again, while
		// the same object with a new name changes nothing, not even the stored name.
		if (backgroundSoundFile != file) {
			Object oldValue = backgroundSoundFile;
			backgroundSoundFile = file;
			backgroundSoundFileName = name;
			PreferenceManager.roaming.setFile(preferenceManagerKey + VisualCanvasSlideShowSettings.BACKGROUND_SOUND_FILE,
					backgroundSoundFile);
			PreferenceManager.roaming.setString(
					preferenceManagerKey + VisualCanvasSlideShowSettings.BACKGROUND_SOUND_FILE + "Name", backgroundSoundFileName);
			// The name is not part of the event; listeners that need it call
			// getBackgroundSoundFileName.
			firePropertyChange(VisualCanvasSlideShowSettings.BACKGROUND_SOUND_FILE, oldValue, backgroundSoundFile);
		}
	}

	/**
	 * @param file
	 *            The backgroundSoundFile to set; its own name is used as the name
	 */
	public void setBackgroundSoundFile(File file) {
		// A null file is stored together with an empty name.
		String name = "";
		if (file != null) {
			name = file.getName();
		}
		setBackgroundSoundFile(file, name);
	}

	public float getBackgroundSoundVolume() {
		return backgroundSoundVolume;
	}

	public void setBackgroundSoundVolume(float backgroundSoundVolume) {
		// Uses float inequality, so a NaN volume always counts as a change.
		if (this.backgroundSoundVolume != backgroundSoundVolume) {
			PreferenceManager.roaming.setFloat(preferenceManagerKey
					+ VisualCanvasSlideShowSettings.BACKGROUND_SOUND_VOLUME, backgroundSoundVolume);
			float oldValue = this.backgroundSoundVolume;
			this.backgroundSoundVolume = backgroundSoundVolume;
			// The values are boxed explicitly so the Object helper is chosen rather than the long
			// one.
			firePropertyChange(VisualCanvasSlideShowSettings.BACKGROUND_SOUND_VOLUME, new Float(oldValue),
					new Float(backgroundSoundVolume));
		}
	}

	public boolean isLooping() {
		return isLooping;
	}

	/**
	 * @param b
	 */
	public void setLooping(boolean b) {
		if (isLooping != b) {
			isLooping = b;
			PreferenceManager.roaming.setBoolean(preferenceManagerKey + VisualCanvasSlideShowSettings.IS_LOOPING, b);
			// The field already holds b at this point, so !isLooping is the old value.
			firePropertyChange(VisualCanvasSlideShowSettings.IS_LOOPING, !isLooping, isLooping);
		}
	}

	public boolean isWaitingForSound() {
		return isWaitingForSound;
	}

	/**
	 * @param b
	 */
	public void setWaitingForSound(boolean b) {
		// Kept in memory only; load resets waiting for sound to true.
		if (isWaitingForSound != b) {
			isWaitingForSound = b;
			firePropertyChange(VisualCanvasSlideShowSettings.IS_WAITING_FOR_SOUND, !isWaitingForSound,
					isWaitingForSound);
		}
	}

	public void setTransitionName(Transition s) {
		if (transitionName != s) {
			Object oldValue = transitionName;
			transitionName = s;
			// A null transition is kept in memory and reported, but the stored name stays
			// unchanged, so the next load restores the previous transition or BLEND.
			if (s != null) {
				PreferenceManager.roaming.setString(preferenceManagerKey + VisualCanvasSlideShowSettings.TRANSITION_NAME, s
						.getName());
			}
			firePropertyChange(VisualCanvasSlideShowSettings.TRANSITION_NAME, oldValue, transitionName);
	    }
	}

    public void setTransitionOption(TransitionOption s) {
        if (transitionOption != s) {
            Object oldValue = transitionOption;
            transitionOption = s;
            // A null option is not written, so the previously stored option string is what the
            // next load resolves.
            if (s != null) {
                PreferenceManager.roaming.setString(preferenceManagerKey + VisualCanvasSlideShowSettings.TRANSITION_OPTION, s
                        .getName());
            }
            firePropertyChange(VisualCanvasSlideShowSettings.TRANSITION_OPTION, oldValue, transitionOption);
        }
    }
    
	public void setOrderRandom(boolean b) {
		// Kept in memory only; load resets random order to false.
		if (isOrderRandom != b) {
			isOrderRandom = b;
			firePropertyChange(VisualCanvasSlideShowSettings.IS_ORDER_RANDOM, !isOrderRandom, isOrderRandom);
		}
	}

	public boolean isOrderRandom() {
		return isOrderRandom;
	}

	// Getters and setters
	//
	/**
	 * Returns the transitionDuration.
	 * 
	 * @return long
	 */
	public long getTransitionDurationInMillis() {
		return transitionDuration;
	}

	public float getTransitionDurationInSecs() {
		return transitionDuration / 1000f;
	}

	public DisplayMode getDisplayMode() {
		return displayMode;
	}


	public Transition getTransitionName() {
		return transitionName;
	}
	
	public TransitionOption getTransitionOption() {
		return transitionOption;
	}

	public boolean isChangingManually() {
		return isChangingManually;
	}

	public boolean isChangingAutomatically() {
		// Defined as the negation of manual change, so there is no separate flag to keep in step.
		return !isChangingManually();
	}

	
	public boolean isExportEnabled() {
		return exportEnabled;
	}
	
	
	public void setExportEnabled(boolean newValue) {
		// Kept in memory only and not touched by load.
		if (exportEnabled != newValue) {
			exportEnabled = newValue;
			firePropertyChange(EXPORT_ENABLED, !newValue, newValue);
		}
	}
	
	public void setChangingManually(boolean newValue) {
		if (isChangingManually != newValue) {
			isChangingManually = newValue;
			// Persisted, so load restores it; when nothing is stored, the default is false,
			// meaning slides change automatically.
			PreferenceManager.roaming.setBoolean(preferenceManagerKey + VisualCanvasSlideShowSettings.IS_CHANGING_MANUALLY,
					newValue);
			firePropertyChange(VisualCanvasSlideShowSettings.IS_CHANGING_MANUALLY, !newValue, newValue);
		}
	}

}
