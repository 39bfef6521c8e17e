/*
 * Acts as one shared hub that relays reader, login, alarm, index, highlight, color, formatting,
 * auth and font events from whoever fires them to whichever component registered for them. A
 * component registers through a set method, and each set method overwrites one field, so only the
 * most recent listener of each kind is notified. Firing methods check their field for null first,
 * so firing before registration is silently ignored. Besides the listeners, the only state is the
 * highlight flag, which changeHighlightState writes and getStateChange reads back.
 */
package br.com.ralrilia.escolasabatina.listener;

import br.com.ralrilia.escolasabatina.model.HighLight;
import br.com.ralrilia.escolasabatina.model.HighlightNew;

public class CustomCenterListener {

    /* STATIC INSTANCE CLASS */
    private static CustomCenterListener mInstance = null;

    /* LISTENERS */
    private ReaderChangesListener mListener; // highlight listener
    private LoginUserCompletedListener mLoginListener; // login completed listener
    private AlarmTimeChangedListener mTimeAlarmChangedListener; // Alarm Time listener
    private IndexSelectedListener mIndexSelectedListener; // Index selected listener
    private HighlightItemSelectedListener mHighlightItemSelectedListener; // Highlight selected listener
    private HighlightItemSelectedListenerNew mHighlightItemSelectedListenerNew; // Highlight selected listener
    private ColorSelectedListener mColorSelectedListener; // Color selected listener
    private UpperBottomSheetReaderListener mUpperBottomSheetReaderSelectedListener; // Strikethrough, underline etc...
    private AuthResultListener mAuthResultListener; // Auth result listener
    private FontOnclickListener mFontSelectListener; // select font listener

    /* FLAGS */
    private boolean mState = false; // highlight state

    /**
     * Private so that getInstance is the only way to obtain the hub; every caller shares the
     * listeners stored on that one object.
     */
    private CustomCenterListener(){
        // private constructor
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * a listener set through one caller's reference is seen by all others.
     */
    public static CustomCenterListener getInstance(){
        if(mInstance == null){
            mInstance = new CustomCenterListener();
            return mInstance;
        }else{
            return mInstance;
        }
    }

    /**
     * Replaces any earlier reader listener; passing null unregisters it, after which
     * changeHighlightState does nothing at all, not even updating the flag.
     */
    public void setHighlightListener(ReaderChangesListener listener){
        mListener = listener;
    }

    public void setLoginUserCompleted(LoginUserCompletedListener loginListener){
        mLoginListener = loginListener;
    }

    public void setAlarmTimeChanged(AlarmTimeChangedListener alarmListener){
        mTimeAlarmChangedListener = alarmListener;
    }

    /**
     * Writes the same field as setAlarmTimeChanged, so whichever of the two is called last decides
     * which listener receives both alarmChanged and alarmCanceled.
     */
    public void setAlarmTimeCanceled(AlarmTimeChangedListener alarmListener){
        mTimeAlarmChangedListener = alarmListener;
    }

    public void setIndexSelected(IndexSelectedListener indexListener){
        mIndexSelectedListener = indexListener;
    }

    /**
     * Kept separate from setHighlightSelectedNew: a listener set here only hears
     * highlightSelectedItem, never highlightSelectedItemNew, and the reverse holds for the other
     * slot.
     */
    public void setHighlightSelected(HighlightItemSelectedListener removeHighlightListener){
        mHighlightItemSelectedListener = removeHighlightListener;
    }

    public void setHighlightSelectedNew(HighlightItemSelectedListenerNew removeHighlightListener){
        mHighlightItemSelectedListenerNew = removeHighlightListener;
    }

    public void setColorSelected(ColorSelectedListener colorSelectedListener){
        mColorSelectedListener = colorSelectedListener;
    }

    public void setUpperBottomSheetReaderSelected(UpperBottomSheetReaderListener upperBottomSheetReaderListener){
        mUpperBottomSheetReaderSelectedListener = upperBottomSheetReaderListener;
    }

    public void setAuthResultCallback(AuthResultListener authResultCallback){
        mAuthResultListener = authResultCallback;
    }

    public void setSelectedFont(FontOnclickListener fontSelectListener){
        mFontSelectListener = fontSelectListener;
    }

    /**
     * The flag is stored only while a reader listener is registered. For example, with no
     * listener, changeHighlightState(true) leaves getStateChange() returning false; once a
     * listener is set, the same call stores true and then notifies it, so the listener can read
     * the new value from getStateChange inside onChangesHighlights.
     */
    public void changeHighlightState(boolean state){
        if(mListener != null){
            mState = state;
            mListener.onChangesHighlights();
        }
    }

    public void loginUserCompletedSuccess(){
        if(mLoginListener != null){
            mLoginListener.onLoginUserCompleted();
        }
    }

    public void alarmChanged(){
        if(mTimeAlarmChangedListener != null){
            mTimeAlarmChangedListener.onAlarmTimeChanged();
        }
    }

    /**
     * Passes the index string through unchanged; no parsing or range check happens here.
     */
    public void indexSelected(String index){
        if(mIndexSelectedListener != null){
            mIndexSelectedListener.onIndexSelected(index);
        }
    }

    public void alarmCanceled(){
        if(mTimeAlarmChangedListener != null){
            mTimeAlarmChangedListener.onAlarmTimeChanged();
        }
    }

    public void highlightSelectedItem(HighLight highLight){
        if(mHighlightItemSelectedListener != null){
            mHighlightItemSelectedListener.onHighlightItemSelect(highLight);
        }
    }

    public void highlightSelectedItemNew(HighlightNew highLight){
        if(mHighlightItemSelectedListenerNew != null){
            mHighlightItemSelectedListenerNew.onHighlightItemSelectNew(highLight);
        }
    }

    /**
     * Starts false and changes only through changeHighlightState while a reader listener is
     * registered.
     */
    public boolean getStateChange(){
        return mState;
    }

    /**
     * Each color method below calls the matching no-argument method on the single
     * ColorSelectedListener; the chosen color is carried only by which method is called.
     */
    public void blueColorSelected(){
        if(mColorSelectedListener != null){
            mColorSelectedListener.onBlueColorSelect();
        }
    }

    public void greenColorSelected(){
        if(mColorSelectedListener != null){
            mColorSelectedListener.onGreenColorSelect();
        }
    }

    public void pinkColorSelected(){
        if(mColorSelectedListener != null){
            mColorSelectedListener.onPinkColorSelect();
        }
    }

    public void redColorSelected(){
        if(mColorSelectedListener != null){
            mColorSelectedListener.onRedColorSelect();
        }
    }

    public void yellowColorSelected(){
        if(mColorSelectedListener != null){
            mColorSelectedListener.onYellowColorSelect();
        }
    }

    public void orangeColorSelected(){
        if(mColorSelectedListener != null){
            mColorSelectedListener.onOrangeColorSelect();
        }
    }

    /**
     * The eight formatting and edit methods below map one to one onto
     * UpperBottomSheetReaderListener methods and share one listener slot.
     */
    public void strikethroughSelected(){
        if(mUpperBottomSheetReaderSelectedListener != null){
            mUpperBottomSheetReaderSelectedListener.onStrikethroughSelect();
        }
    }

    public void underlineSelected(){
        if(mUpperBottomSheetReaderSelectedListener != null){
            mUpperBottomSheetReaderSelectedListener.onUnderlineSelect();
        }
    }

    public void annotationSelected(){
        if(mUpperBottomSheetReaderSelectedListener != null){
            mUpperBottomSheetReaderSelectedListener.onAnnotationSelect();
        }
    }

    public void searchSelected(){
        if(mUpperBottomSheetReaderSelectedListener != null){
            mUpperBottomSheetReaderSelectedListener.onSearchSelect();
        }
    }

    public void copySelected(){
        if(mUpperBottomSheetReaderSelectedListener != null){
            mUpperBottomSheetReaderSelectedListener.onCopySelect();
        }
    }

    public void pasteSelected(){
        if(mUpperBottomSheetReaderSelectedListener != null){
            mUpperBottomSheetReaderSelectedListener.onPasteSelect();
        }
    }

    public void shareSelected(){
        if(mUpperBottomSheetReaderSelectedListener != null){
            mUpperBottomSheetReaderSelectedListener.onShareSelect();
        }
    }

    public void removeSelected(){
        if(mUpperBottomSheetReaderSelectedListener != null){
            mUpperBottomSheetReaderSelectedListener.onRemoveSelect();
        }
    }

    /**
     * Forwards its arguments by position: returnOne arrives as the listener's login parameter and
     * returnTwo as password. The Boolean is passed as given, so a null result reaches the listener
     * unchanged.
     */
    public void resultReturned(Boolean result, String returnOne, String returnTwo){
        if(mAuthResultListener != null){
            mAuthResultListener.onAuthResultCallback(result, returnOne, returnTwo);
        }
    }

    /**
     * Uses the same listener field as resultReturned, so one AuthResultListener registration must
     * handle both callbacks.
     */
    public void resultReturnedCreate(Boolean result){
        if(mAuthResultListener != null){
            mAuthResultListener.onCreateLoginResultCallback(result);
        }
    }

    /**
     * Delivers the font as a plain string; its format is whatever the caller passes.
     */
    public void fontSelected(String fontSelected){
        if(mFontSelectListener != null){
            mFontSelectListener.onFontSelect(fontSelected);
        }
    }

    /* INTERFACES */
    public interface ReaderChangesListener{
        void onChangesHighlights();
    }

    public interface LoginUserCompletedListener{
        void onLoginUserCompleted();
    }

    public interface AlarmTimeChangedListener{
        void onAlarmTimeChanged();
        void onAlarmTimeCanceled();
    }

    public interface IndexSelectedListener{
        void onIndexSelected(String index);
    }

    public interface HighlightItemSelectedListener{
        void onHighlightItemSelect(HighLight highLight);
    }

    public interface HighlightItemSelectedListenerNew{
        void onHighlightItemSelectNew(HighlightNew highLight);
    }

    public interface ColorSelectedListener{
        void onBlueColorSelect();
        void onGreenColorSelect();
        void onPinkColorSelect();
        void onRedColorSelect();
        void onYellowColorSelect();
        void onOrangeColorSelect();
    }

    public interface UpperBottomSheetReaderListener{
        void onStrikethroughSelect();
        void onUnderlineSelect();
        void onAnnotationSelect();
        void onSearchSelect();
        void onCopySelect();
        void onPasteSelect();
        void onShareSelect();
        void onRemoveSelect();
    }

    public interface AuthResultListener{
        void onAuthResultCallback(Boolean result, String login, String password);
        void onCreateLoginResultCallback(Boolean result);
    }

    public interface FontOnclickListener{
        void onFontSelect(String font);
    }



}
