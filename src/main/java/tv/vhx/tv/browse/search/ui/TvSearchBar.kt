/*
 * A television search bar that combines a text field with an optional speech orb and reports
 * queries through a SearchBar.SearchBarListener. Typed text goes through an Rx watcher: each
 * change is stored in searchQuery and reported at once, and it is submitted only after a
 * two-second pause, unless a voice session is running. Voice search starts when the orb is clicked
 * and needs a recognizer passed to setSpeechRecognizer first. Partial results stream into the
 * field, and the final result replaces the query and submits it. The recognizing and listening
 * flags are shared by both paths. The cue sounds are loaded on attach and released on detach.
 */
package tv.vhx.tv.browse.search.ui

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.SparseIntArray
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.leanback.widget.SearchBar
import androidx.leanback.widget.SearchEditText
import androidx.leanback.widget.SearchOrbView
import androidx.leanback.widget.SpeechOrbView

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

import java.util.Locale
import java.util.concurrent.TimeUnit

import tv.vhx.R
import tv.vhx.extension.debugLog
import tv.vhx.extension.normalize
import tv.vhx.util.Device

/**
 * Restricted leanback APIs (SearchEditText, SpeechOrbView internals) are used directly, hence the
 * lint suppression.
 */
@SuppressLint("RestrictedApi")
class TvSearchBar : ConstraintLayout {

    companion object {

        internal val DEBUG = false
        internal val TAG = TvSearchBar::class.java.simpleName

        /**
         * Typing is auto-submitted only once the text has stayed unchanged for this long.
         */
        private const val SEARCH_DEBOUNCE_MILLIS = 2000L

        // SoundPool Constants
        const val DEFAULT_PRIORITY = 1
        /**
         * A loop count of 0 makes SoundPool play each cue exactly once.
         */
        const val DO_NOT_LOOP = 0
        /**
         * A rate of 1 plays the cue at its normal speed.
         */
        const val DEFAULT_RATE = 1f
        const val FULL_LEFT_VOLUME = 1.0f
        const val FULL_RIGHT_VOLUME = 1.0f
    }

    /**
     * This is computed once, on first access in onFinishInflate. It is always false on Fire TV.
     * Elsewhere it is true only when some activity resolves ACTION_RECOGNIZE_SPEECH with
     * MATCH_DEFAULT_ONLY.
     */
    val allowVoiceSearch by lazy {
        fun checkRecognizerIntent(): Boolean {
            if (Device.isFireTv()) return false

            val recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            val resolveInfoList = context.packageManager
                    .queryIntentActivities(recognizerIntent, PackageManager.MATCH_DEFAULT_ONLY)
            return resolveInfoList.isNotEmpty()
        }
        checkRecognizerIntent()
    }

    /** View reference to speech orb */
    var speechOrb: SpeechOrbView? = null

    /** View reference to search field */
    var searchField: SearchEditText

    /** Search state */
    private var searchQuery: String = ""
    /**
     * This is true from the start of a voice session until stopRecognition, including before the
     * recognizer is ready. It also blocks the debounced auto-submit.
     */
    private var recognizing: Boolean = false
    /**
     * This is true only after startListening was called, so stopRecognition knows whether cancel()
     * is needed.
     */
    private var listening: Boolean = false

    /** Recognizer reference */
    private var speechRecognizer: SpeechRecognizer? = null
    private var soundPool: SoundPool? = null
    /**
     * Maps a raw resource id to the sound id that SoundPool.load returned for it.
     */
    private var soundMap = SparseIntArray()

    /** Listeners */
    private var searchBarListener: SearchBar.SearchBarListener? = null
    private var permissionListener: SearchBar.SearchBarPermissionListener? = null

    /** Keyboard handlers */
    private var inputMethodManager: InputMethodManager? = null

    /**
     * Receives focus gain or loss for the bar as a whole. The field and orb listeners filter their
     * events so that moving focus between the two children is not reported as a loss.
     */
    var onFocusChanged: ((Boolean) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * This runs for every constructor. It must assign searchField, because that property has no
     * initializer.
     */
    init {
        View.inflate(context, R.layout.tv_search_bar, this)
        // These calls let children draw outside their own bounds and outside this layout's
        // padding.
        clipChildren = false
        clipToPadding = false

        this.speechOrb = findViewById(R.id.speechOrb)
        this.searchField = findViewById(R.id.searchField)
        this.searchQuery = ""

        this.inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    @SuppressLint("CheckResult")
    override fun onFinishInflate() {
        super.onFinishInflate()

        // Configure search orb
        if (allowVoiceSearch) {

            this.speechOrb?.apply {
                setOnOrbClickedListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        toggleRecognition()
                    }
                })

                // The idle orb uses one dim color. The focused orb uses three stronger colors.
                val notListeningOrbColors = SearchOrbView.Colors(ContextCompat.getColor(context, R.color.white_40))
                val listeningOrbColors = SearchOrbView.Colors(
                        ContextCompat.getColor(context, R.color.white_80),
                        ContextCompat.getColor(context, R.color.white_60),
                        ContextCompat.getColor(context, R.color.grey))

                // Setting both the orb colors and the not-listening colors makes the orb look the
                // same whether or not showListening was called.
                setOrbColors(notListeningOrbColors)
                setNotListeningOrbColors(notListeningOrbColors)

                onFocusChangeListener = object : View.OnFocusChangeListener {
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        if (DEBUG) Log.v(TAG, "SpeechOrb.onFocusChange $hasFocus")

                        // A gain is always reported, but a loss only when the field did not take
                        // the focus. Example: when focus moves from the orb to the field, hasFocus
                        // is false and searchField.hasFocus() is true, so nothing is reported.
                        if (hasFocus || !searchField.hasFocus()) {
                            onFocusChanged?.invoke(hasFocus)
                        }

                        // Leaving the orb ends any voice session and dims the orb. Entering it
                        // brightens the orb.
                        if (!hasFocus) {
                            stopRecognition()

                            setOrbColors(notListeningOrbColors)
                            setNotListeningOrbColors(notListeningOrbColors)
                        } else {
                            setOrbColors(listeningOrbColors)
                            setNotListeningOrbColors(listeningOrbColors)
                        }
                    }
                }
            }
        } else {
            // After this, every speechOrb?. call does nothing, and the field's focus listener
            // treats the orb as absent.
            speechOrb?.visibility = View.GONE
            speechOrb = null
        }

        // Configure search query field
        searchField.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // Focus moving from the field to the speech orb is reported by the orb itself
                if (hasFocus || speechOrb == null || speechOrb?.hasFocus() == false) {
                    onFocusChanged?.invoke(hasFocus)
                }
                if (hasFocus) {
                    // Puts the cursor after the existing text.
                    searchField.setSelection(searchField.text.length)
                }
            }
        }

        searchField.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, action: Int, event: KeyEvent?): Boolean {
                // searchQuery is already current, because the Rx watcher stores each edit
                // synchronously. Returning false leaves the default editor-action handling in
                // place.
                submitQuery()
                hideNativeKeyboard()
                return false
            }
        })

        searchField.setOnKeyboardDismissListener(object : SearchEditText.OnKeyboardDismissListener {
            override fun onKeyboardDismiss() {
                // Passes the stored query, not the field's live text.
                searchBarListener?.onKeyboardDismiss(searchQuery)
            }
        })

        // Add a watcher to submit the query automatically when the user stops typing
        RxTextView.afterTextChangeEvents(searchField)
                .map { it.editable().toString() }
                .doOnNext { setSearchQueryInternal(it) }
                .debounce(SEARCH_DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .filter { !recognizing }
                .subscribeBy(onError = { debugLog("Error in search", it) },
                        onNext = { submitQuery() })
    }

    /**
     * The AudioAttributes and SoundPool builders require API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (DEBUG) Log.v(TAG, "Loading soundPool")

        val audioAttrs = AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_SYSTEM)
                .build()
        // A fresh pool is built on every attach. It allows at most two overlapping cue sounds on
        // the system stream.
        soundPool = SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(audioAttrs)
                .build()
        context?.let { loadSounds(it) }
    }

    override fun onDetachedFromWindow() {
        // The session is stopped before the pool is released, so the recognition listener is
        // detached first.
        stopRecognition()
        if (DEBUG) Log.v(TAG, "Releasing SoundPool")
        soundPool?.release()

        super.onDetachedFromWindow()
    }

    private fun toggleRecognition() {
        // The state is decided by recognizing, not listening, so a session that has started but is
        // not yet listening is also stopped.
        if (recognizing) {
            stopRecognition()
        } else {
            startRecognition()
        }
    }

    private fun startRecognition() {
        if (DEBUG) Log.v(TAG, String.format("startRecognition (listening: %s, recognizing: %s)", listening, recognizing))

        // This guard stops a second click or call from starting an overlapping session.
        if (recognizing) return

        // Focusing the orb triggers its focus listener, which switches it to the listening colors.
        if (speechOrb?.hasFocus() == false) {
            speechOrb?.requestFocus()
        }

        // Without a recognizer from setSpeechRecognizer, only the focus change happens.
        if (speechRecognizer == null) return

        // On API 23 and later, the permission is requested through permissionListener and the
        // method returns, so the user must start the session again after granting it. Below that
        // there is no runtime request, so the method throws.
        if (context?.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionListener?.requestAudioPermission()
                return
            } else {
                throw IllegalStateException("android.permission.RECORD_AUDIO required for search")
            }
        }

        // The flag is set before the field is cleared. The Rx filter therefore drops the debounced
        // empty text instead of submitting it.
        recognizing = true
        searchField.setText("")

        val recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        // Partial results are requested so that onPartialResults can update the field while the
        // user speaks.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        speechRecognizer?.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(bundle: Bundle?) {
                if (DEBUG) Log.v(TAG, "onReadyForSpeech")
                // This switches the orb to its listening animation and plays the open cue once the
                // recognizer accepts audio.
                speechOrb?.showListening()

                playSearchOpen()
            }

            override fun onBeginningOfSpeech() {
                if (DEBUG) Log.v(TAG, "onBeginningOfSpeech")
            }

            /**
             * The sound level in the audio stream has changed. There is no guarantee that this
             * method will be called.
             *
             * @param rmsdB the new RMS dB value
             */
            override fun onRmsChanged(rmsdB: Float) {
                if (DEBUG) Log.v(TAG, "onRmsChanged $rmsdB")
                // Negative levels become 0, and others are scaled by 10. Example: 3.5 dB becomes
                // level 35.
                speechOrb?.setSoundLevel(if (rmsdB < 0) 0 else (10 * rmsdB).toInt())
            }

            /**
             * More sound has been received. Buffer is a byte buffer containing a sequence
             * of big-endian 16-bit integers representing a single channel audio stream. The
             * sample rate is implementation dependent.
             *
             * @param bytes the buffer containing the sound received.
             */
            override fun onBufferReceived(bytes: ByteArray?) {
                if (DEBUG) Log.v(TAG, "onBufferReceived ${bytes?.size}")
            }

            override fun onEndOfSpeech() {
                if (DEBUG) Log.v(TAG, "onEndOfSpeech")
            }

            override fun onError(error: Int) {
                if (DEBUG) Log.v(TAG, "onError $error")
                // Each case only logs, and only when DEBUG is set. Every error code then ends the
                // session with the failure sound.
                when(error) {
                    SpeechRecognizer.ERROR_AUDIO -> if (DEBUG) Log.w(TAG, "recognizer audio error")
                    SpeechRecognizer.ERROR_CLIENT -> if (DEBUG) Log.w(TAG, "recognizer client error")
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> if (DEBUG) Log.w(TAG, "recognizer insufficient permissions")
                    SpeechRecognizer.ERROR_NETWORK -> if (DEBUG) Log.w(TAG, "recognizer network error")
                    SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> if (DEBUG) Log.w(TAG, "recognizer network timeout")
                    SpeechRecognizer.ERROR_NO_MATCH -> if (DEBUG) Log.w(TAG, "recognizer no match")
                    SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> if (DEBUG) Log.w(TAG, "recognizer busy")
                    SpeechRecognizer.ERROR_SERVER -> if (DEBUG) Log.w(TAG, "recognizer server error")
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> if (DEBUG) Log.w(TAG, "recognizer speech timeout")
                    else -> if (DEBUG) Log.d(TAG, "recognizer other error")
                }

                stopRecognition()
                playSearchFailure()
            }

            override fun onResults(results: Bundle?) {
                if (DEBUG) Log.v(TAG, "onResults")

                results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.let {
                    if (DEBUG) Log.v(TAG, "Got results$it")
                    // Only the first candidate is used. It is normalized and lowercased in the
                    // default locale, so the same spoken words always give the same query.
                    searchQuery = it[0].normalize().lowercase(Locale.getDefault())
                    searchField.setText(searchQuery)
                    if (searchQuery != null) {
                        submitQuery()
                    }
                }

                // The success cue plays whenever onResults arrives, even if the bundle carried no
                // result list.
                stopRecognition()
                playSearchSuccess()
            }

            override fun onPartialResults(partialResults: Bundle?) {
                val results = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (DEBUG) Log.v(TAG, "onPartialResults $partialResults results ${results?.size}")
                // Empty or missing partial results leave the field untouched.
                if (results == null || results.size == 0) return

                // The first entry is treated as settled text and an optional second entry as still
                // pending. Example: ["play", "mov"] gives a stable value of "play" and a pending
                // value of "mov", which the field shows together.
                var stableText = results[0].normalize().lowercase(Locale.getDefault())
                if (DEBUG) Log.v(TAG, "onPartialResults stableText $stableText")
                val hasPending = results.size > 1
                val pendingText = if (hasPending) results[1].normalize().lowercase(Locale.getDefault()) else null
                if (DEBUG) Log.v(TAG, "onPartialResults pendingText $pendingText")
                searchField.updateRecognizedText(stableText, pendingText)
            }

            override fun onEvent(eventType: Int, bundle: Bundle?) {

            }
        })

        // The flag is set before startListening, so a stop issued during the call still cancels
        // the recognizer.
        listening = true
        speechRecognizer?.startListening(recognizerIntent)
    }

    /**
     * This does nothing when no session is active, so callers such as focus loss and
     * setSearchQuery can call it freely.
     */
    fun stopRecognition() {
        if (DEBUG) Log.v(TAG, String.format("stopRecognition (listening: %s, recognizing: %s)", listening, recognizing))

        if (!recognizing) return

        // Always update text when canceling to make sure recognizer's updateRecognizedText
        // is cleared.
        searchField.setText(searchQuery)

        // The flag is cleared before the recognizer check, so a session never stays marked as
        // active even without a recognizer.
        recognizing = false

        if (speechRecognizer == null) return

        speechOrb?.showNotListening()

        // cancel() is only sent when startListening was actually called.
        if (listening) {
            speechRecognizer?.cancel()
            listening = false
        }

        // The listener is detached so that late recognizer callbacks no longer reach this view.
        speechRecognizer?.setRecognitionListener(null)
    }

    private fun loadSounds(context: Context) {
        soundPool?.let {
            // Each of the three cues is loaded with priority 1. Its SoundPool id is stored under
            // its resource id for play().
            val sounds = intArrayOf(
                    R.raw.lb_voice_failure, R.raw.lb_voice_open, R.raw.lb_voice_success)
            for (sound: Int in sounds) {
                soundMap.put(sound, it.load(context, sound, 1))
            }
        }
    }

    private fun play(resId: Int) {
        // Playback is posted to the view's handler, so it runs on the UI thread after the current
        // recognizer callback returns.
        handler.post(object : Runnable {
            override fun run() {
                val soundId = soundMap.get(resId)
                soundPool?.play(soundId, FULL_LEFT_VOLUME, FULL_RIGHT_VOLUME, DEFAULT_PRIORITY, DO_NOT_LOOP, DEFAULT_RATE)
            }
        })
    }

    private fun playSearchOpen() {
        play(R.raw.lb_voice_open)
    }

    private fun playSearchFailure() {
        play(R.raw.lb_voice_failure)
    }

    private fun playSearchSuccess() {
        play(R.raw.lb_voice_success)
    }

    private fun submitQuery() {
        // An empty or null query is never submitted.
        if (!TextUtils.isEmpty(searchQuery)) {
            searchBarListener?.onSearchQuerySubmit(searchQuery)
        }
    }

    /**
     * Stores the given query and, when it differs from the current one, reports it through
     * {@link SearchBar.SearchBarListener#onSearchQueryChange(String)}.
     */
    private fun setSearchQueryInternal(query: String) {
        if (DEBUG) Log.v(TAG, "setSearchQueryInternal $query")
        // A repeated value returns early, so the listener hears each distinct change only once.
        if (TextUtils.equals(searchQuery, query)) return
        searchQuery = query

        searchBarListener?.onSearchQueryChange(searchQuery)
    }

    private fun hideNativeKeyboard() {
        inputMethodManager?.hideSoftInputFromWindow(searchField.windowToken, 0)
    }

    fun setSearchQuery(query: String) {
        // An active session is stopped first, so it cannot overwrite the query afterwards.
        stopRecognition()

        // setText already feeds the Rx watcher, which stores the query. The next call then finds
        // it equal and returns. The text is still submitted after the debounce delay.
        searchField.setText(query)
        setSearchQueryInternal(query)
    }

    fun setSearchBarListener(listener: SearchBar.SearchBarListener) {
        searchBarListener = listener
    }

    fun setPermissionListener(listener: SearchBar.SearchBarPermissionListener) {
        permissionListener = listener
    }

    fun setSpeechRecognizer(recognizer: SpeechRecognizer?) {
        // The old recognizer is detached and cancelled here but not destroyed. Its lifetime stays
        // with the caller that passed it in.
        stopRecognition()
        speechRecognizer?.apply {
            setRecognitionListener(null)
            if (listening) {
                speechRecognizer?.cancel()
                listening = false
            }
        }

        this.speechRecognizer = recognizer
    }
}
