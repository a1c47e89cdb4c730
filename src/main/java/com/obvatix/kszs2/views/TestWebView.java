/*
 * A WebView that reports each scroll change to an optional ScrollListener, set through the public
 * field or setOnCustomScroolChangeListener.
 */
package com.obvatix.kszs2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TestWebView extends WebView {


	public TestWebView(Context context) {


	    super( context );

	}



	public TestWebView( Context context, AttributeSet attrs ) {


	    super( context, attrs );

	}



	public TestWebView( Context context, AttributeSet attrs, int defStyle ) {


	    super( context, attrs, defStyle );

	}
    public ScrollListener scrollListener;

	@Override

	protected void onScrollChanged( int l, int t, int oldl, int oldt ) {
	    super.onScrollChanged( l, t, oldl, oldt );
	    // With no listener set the NullPointerException is swallowed, as is anything the listener
	    // throws, so scrolling itself is unaffected.
	    try {
	    	scrollListener.onScroll(l, t, oldl, oldt);
	    } catch (Exception ex) {
	    	
	    }
	    
	}
	
	  /** 
     * 滚动监听 
     */  
    public interface ScrollListener {  
        /**
         * Receives the new horizontal and vertical scroll offsets, then the previous ones.
         */
        void onScroll(int l, int t, int oldl, int oldt);  
    }  
    public void setOnCustomScroolChangeListener(ScrollListener scrollListener) {  
        this.scrollListener = scrollListener;  
    }  

}
