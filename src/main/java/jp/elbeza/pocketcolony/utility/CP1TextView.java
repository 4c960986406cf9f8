/*
 * Bridges a native text-input channel to an Android EditText laid over the Cocos2d-x activity.
 * Requests arrive in recvFromNative as a serialized Envelop. Its message name selects an @Action
 * method found by reflection at construction, and the body is parsed into that method's protobuf
 * type. The method runs on the UI thread while the calling thread waits up to one second for a
 * reply in _responseMessage. Init must run first, because the other actions use the EditText it
 * creates. Typed text flows back through innerDelegateCP1TextView, which wraps it in an Envelop
 * and calls delegateCP1TextView on the GL thread.
 */
package jp.elbeza.pocketcolony.utility;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.proto.CP1TextViewProto;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CP1TextView implements TextWatcher {
    /**
     * Takes a serialized Envelop; in this class it is called only from the GL-thread task posted
     * by innerDelegateCP1TextView.
     */
    public native static void delegateCP1TextView(byte[] a_data);
    /// リフレクションで利用するアノテーション
    @Target(value={ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Action {}
    /// リフレクションでaction実行対象
    private Map<String, Method> _methodMap = new HashMap<String, Method>();
    /// aciivity
    private Cocos2dxActivity _activity = null;
    /// native側のインスタンスのアドレス
    private long _recvObject = 0;
    /// addcontentviewをするview
    private EditText         _editText = null;
    /// 機能は1行のみか複数行か
    private boolean         _isSingleline;
    /// リクエストに対するレスポンスのためのmessage
    private Message _responseMessage;
    /// action呼び出し中、無関係なリクエストを扱わない
    private volatile boolean _calling;
    /// 識別のための番号
    static int _systemIndex = 0;
    
    /**
     * The three TextWatcher callbacks are empty; text reaches native code only through the
     * editor-action and key listeners set up by Init.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }

    @Override
    public void afterTextChanged(final Editable s) {
        
    }
    
    public CP1TextView() {
        // リフレクションで呼び出すメソッドたちを事前に登録
        // Actionのついたpublicメソッドはすべて検索して登録する
        for (Method m : this.getClass().getMethods()) {
            // getMethods returns only public methods, inherited ones included; those with no
            // parameters or without @Action are skipped.
            final Class<?>[] params = m.getParameterTypes();
            if (params.length == 0 || m.getAnnotation(Action.class) == null) continue;
            if (Message.class.isAssignableFrom(params[0])) {
                // The key is the part of the nested class name after '$', e.g.
                // "…CP1TextViewProto$Init" becomes "Init". This is the same short name that
                // innerDelegateCP1TextView writes into messageName from the descriptor.
                _methodMap.put(params[0].getName().split("\\$", 0)[1], m);
            }
        }
        _calling = false;
        _activity = JNIInterface.getActivity();
    }
    
    /**
     * C++側に通知する
     */
    public void innerDelegateCP1TextView(final Message a_body) {
        // _recvObject stays 0 until recvFromNative has parsed a request, so callbacks before then
        // are dropped; each later request overwrites it.
        if (_recvObject == 0) return;
        CP1TextViewProto.Envelop.Builder eb = CP1TextViewProto.Envelop.newBuilder();
        eb.setMessageName(a_body.getDescriptorForType().getName());
        eb.setMessageBody(a_body.toByteString());
        eb.setRecvObject(_recvObject);
        // The envelope is serialized on the calling thread, so the GL-thread task only hands bytes
        // to native code.
        final byte[] b = eb.build().toByteArray();
        _activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                delegateCP1TextView(b);
            }
        });
    }
    
    /**
     * Native側からリクエストを受け取る
     */
    public byte[] recvFromNative(final byte[] a_data) {
        _systemIndex++;
        // 他のactionを処理している時、その他のリクエストはエラーにする
        if (_calling) {
            // A request that comes while an action is still running gets null instead of waiting
            // in a queue. This includes an action still running after an earlier request stopped
            // waiting for it.
            DebugManager.printError("invalid call");
            return null;
        }

        try {
            CP1TextViewProto.Envelop responseEnvelop = CP1TextViewProto.Envelop.parseFrom(a_data);
            // Stored before the method lookup, so even a request naming an unknown message changes
            // where later callbacks go.
            _recvObject = responseEnvelop.getRecvObject();

            // リフレクションでメソッド呼び出し
            final Method m = _methodMap.get(responseEnvelop.getMessageName());
            if (m == null) {
                DebugManager.printError("method " + responseEnvelop.getMessageName() + " not found");
                return null;
            }
            
            Class<?> c = m.getParameterTypes()[0];
            // Each generated protobuf message class has a static getDefaultInstance; a builder
            // from it is merged with the body bytes to build the typed argument.
            Method paramDefaultInstance = c.getMethod("getDefaultInstance");
            Message.Builder b = ((Message) paramDefaultInstance.invoke(null)).newBuilderForType();
            b.mergeFrom(responseEnvelop.getMessageBody());
            final Message param = b.build();
                            
            // Actionは必ずUIThreadで処理を実行する
            // 処理が終わるまではwaitモードに入る
            _calling = true;
            // The reply is cleared before posting, so a reply left by an earlier request can never
            // be returned for this one. _calling is raised before posting, so the UI task's
            // finally block, which clears it, always runs afterwards.
            _responseMessage = null;
            _activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        m.invoke(CP1TextView.this, param);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } finally {
                        // Clearing the flag and notifying under the same lock as the
                        // check-then-wait below means the waiter either sees false or is woken.
                        synchronized(CP1TextView.this) {
                            _calling = false;
                            CP1TextView.this.notify();
                        }
                    }
                }
            });

            synchronized(this) {
                // If the UI task has already finished, there is no wait; otherwise the caller
                // blocks at most 1000 ms and then reads whatever reply has been set by then.
                if (_calling) {
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Actions that never assign a reply, such as Init, SetTextAndUpdate and OnExit, make
            // the request return null.
            if (_responseMessage != null) {
                return _responseMessage.toByteArray();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Action
    public void action(final CP1TextViewProto.Envelop a_param) {
    }
    
    /**
     * 初期化
     * EditTextを生成してlistenerに登録し、パラメータを反映する
     */
    @Action
    public void action(final CP1TextViewProto.Init a_param) {
        DebugManager.printLog("OK");
        _editText = (EditText)((LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nagusame_letter_write, null,false).findViewById(R.id.edit_nagusame_letter_write);
        _editText.addTextChangedListener(this);
        
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final RelativeLayout layout = new RelativeLayout(_activity);
        RelativeLayout.LayoutParams editParam = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Large negative margins keep the field far off-screen until a Pos action gives its real
        // position.
        editParam.setMargins(-10000, -10000, 0, 0);
        _editText.setLayoutParams(editParam);
        _editText.setWidth((int)a_param.getDimensionX());
        _editText.setHeight((int)a_param.getDimensionY());
        _editText.setHint(a_param.getPlaceholder());
        // Native padding gets 6 extra px on the left and top and 2 on the right and bottom; a left
        // padding of 4 becomes 10.
        _editText.setPadding(a_param.getPaddingLeft() + 6, a_param.getPaddingTop() + 6, a_param.getPaddingRight() + 2, a_param.getPaddingBottom() + 2);
        _editText.setBackgroundColor(0x00000000);
        // Builds an opaque ARGB colour from the channel values; R=255, G=128, B=0 gives
        // 0xFFFF8000.
        _editText.setTextColor(0xff000000 | a_param.getTextColorR() << 16 | a_param.getTextColorG() << 8 | a_param.getTextColorB());
        _editText.setGravity(Gravity.TOP);
        // The native font size is used as raw pixels, with no density scaling.
        _editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a_param.getFontSize());
        if (a_param.getMultiline() == false) {
        	// 外部キーボード対応（Enterキーを検知）
            if (a_param.getKeyboardType() == CP1TextViewProto.Init.KeyboardType.NORMAL) {
                // NORMAL and SEARCH both show a search action, NUMBER switches input to digits,
                // and any other type keeps the layout's defaults.
                _editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            } else if (a_param.getKeyboardType() == CP1TextViewProto.Init.KeyboardType.SEARCH) {
                _editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            } else if (a_param.getKeyboardType() == CP1TextViewProto.Init.KeyboardType.NUMBER) {
                _editText.setInputType(InputType.TYPE_CLASS_NUMBER);

            }
            // Enterを押した時に表示するボタンのテキストを変更する
            final int ACTION_ENTER_LEGEND = 100;
            // The label is shown with the custom action id ACTION_ENTER_LEGEND, so the editor
            // listener below can recognise that button.
            if (a_param.getEnterLabel() != null && a_param.getEnterLabel().length() > 0) {
                _editText.setImeActionLabel(a_param.getEnterLabel(), ACTION_ENTER_LEGEND);
            }
            _editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Without a key event, the search, next, done or custom-label action ends
                    // input; with a key event, Enter or soft-left does. Either way focus is
                    // dropped and the current text is sent to native code.
                    if((event == null && (actionId == EditorInfo.IME_ACTION_SEARCH
                                       || actionId == EditorInfo.IME_ACTION_NEXT
                                       || actionId == EditorInfo.IME_ACTION_DONE
                                       || actionId == ACTION_ENTER_LEGEND))
                      ||(event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                        _editText.clearFocus();
                        final CP1TextViewProto.DelegateAfterTextChanged.Builder b = CP1TextViewProto.DelegateAfterTextChanged.newBuilder();
                        b.setText(_editText.getText().toString());
                        innerDelegateCP1TextView(b.build());
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            });
        }
        InputFilter[] filters = {
            new InputFilter.LengthFilter(a_param.getMaxLength())
        };
        _editText.setFilters(filters);
        if (a_param.getMultiline()) {
            _isSingleline = false;    // 複数行
        }
        else {
            _editText.setSingleLine();
            _isSingleline = true;    // 一行のみ
        }
        
        _editText.setCursorVisible(true);
        layout.addView(_editText);
        // The wrapping layout is added over the activity content; the field starts INVISIBLE, or
        // GONE when initVisible is false, until Pos or Visible shows it.
        _activity.addContentView(layout, layoutParam);
        _editText.setVisibility(View.INVISIBLE);
        
        
        a_param.getPlaceholder();
        _editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == null) return;
                // Gaining focus only shows the cursor; losing focus hides the cursor and closes
                // the soft keyboard.
                if (hasFocus == true) {
                    ((TextView)v).setCursorVisible(true);
                }
                else {
                    ((TextView)v).setCursorVisible(false);
                    final InputMethodManager manager = (InputMethodManager)_activity.getSystemService(Cocos2dxActivity.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
                }
            }
        });
        
        _editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back always ends input, and Enter does too in single-line mode; both clear
                // focus, send the text to native code and consume the key.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                            || (_isSingleline && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    DebugManager.printLog("BACKBUTTON_TEST : " + keyCode + " : " + event);
                    
                    _editText.clearFocus();
                    // textを更新
                    final CP1TextViewProto.DelegateAfterTextChanged.Builder b = CP1TextViewProto.DelegateAfterTextChanged.newBuilder();
                    b.setText(_editText.getText().toString());
                    innerDelegateCP1TextView(b.build());
                    return true;
                }
                return false;
            }
        });

        if (a_param.getInitVisible() == false) {
            _editText.setVisibility(View.GONE);
        }
    }
    
    @Action
    public void action(final CP1TextViewProto.SetTextAndUpdate a_param)
    {
        _editText.setText(a_param.getText());
    }
    
    @Action
    public void action(final CP1TextViewProto.Visible a_param)
    {
        _editText.setVisibility(a_param.getVisible() ? View.VISIBLE : View.GONE);
        // Hiding the field also closes the soft keyboard, so it does not stay up over a field that
        // is gone.
        if ( a_param.getVisible() == false ) {
            final InputMethodManager manager = (InputMethodManager)_activity.getSystemService(Cocos2dxActivity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
        }
        _responseMessage = null;
    }
    
    @Action
    public void action(final CP1TextViewProto.Pos a_param)
    {
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)_editText.getLayoutParams();
        // The x and y values become top-left margins inside the wrapping RelativeLayout, replacing
        // the -10000 offsets; the field is then made visible.
        layoutParam.setMargins((int)a_param.getX(), (int)a_param.getY(), 0, 0);
        _editText.setLayoutParams(layoutParam);
        _editText.setVisibility(View.VISIBLE);
        // The same Pos message is sent back as the reply, echoing the position.
        _responseMessage = a_param;
    }
    
    @Action
    public void action(final CP1TextViewProto.GetText a_param)
    {
        CP1TextViewProto.GetText.Builder b = CP1TextViewProto.GetText.newBuilder();
        b.setText(_editText.getText().toString());
        // The text goes back as the reply to this GetText request itself, not through
        // innerDelegateCP1TextView.
        _responseMessage = b.build();
    }
    
    @Action
    public void action(final CP1TextViewProto.OnExit a_param)
    {
        try {
        	InputMethodManager manager = (InputMethodManager)_activity.getSystemService(Cocos2dxActivity.INPUT_METHOD_SERVICE);
        	manager.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
        	_editText.setFocusable(false);
        	_editText.setVisibility(View.INVISIBLE);
        	
            // The field is detached from its wrapping RelativeLayout; any exception along the way
            // is printed, not passed to the caller.
            RelativeLayout vg = (RelativeLayout)_editText.getParent();
            if ( vg != null )
            {
                vg.removeView(_editText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
