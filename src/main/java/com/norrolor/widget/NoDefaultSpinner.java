/*
 * A spinner that starts with no item selected and shows its prompt text in place of a selection.
 * setAdapter wraps the given adapter in a dynamic proxy whose handler, SpinnerAdapterProxy,
 * answers getView calls for a negative position with a prompt view. Every other call goes to the
 * wrapped adapter. setAdapter then uses reflection on AdapterView to set both the next and current
 * selected positions to -1, so the closed spinner renders position -1 through the proxy until the
 * user picks an item.
 */
package com.norrolor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoDefaultSpinner extends Spinner {

	public NoDefaultSpinner(Context context) {
		super(context);
	}
	public NoDefaultSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// The reset below runs after super.setAdapter so the adapter setup cannot undo it. The
		// adapter must be non-null, because newProxy calls getClass on it.
		super.setAdapter(newProxy(adapter));
		
		try {
			Method setNextSelectedPositionMethod = 
					AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
			setNextSelectedPositionMethod.setAccessible(true);
			setNextSelectedPositionMethod.invoke(this, -1);
			
			Method setSelectedPositionMethod = 
					AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
			setSelectedPositionMethod.setAccessible(true);
			setSelectedPositionMethod.invoke(this, -1);
			
		} catch (Exception e) {
			// Any reflection failure, such as either private method not being found, surfaces as
			// an unchecked exception.
			throw new RuntimeException(e);
		}
	}
	
	private SpinnerAdapter newProxy(SpinnerAdapter adapter) {
		// The proxy implements only SpinnerAdapter, so it cannot be cast to any other interface
		// the wrapped adapter implements.
		return (SpinnerAdapter) Proxy.newProxyInstance(
				adapter.getClass().getClassLoader(), 
				new Class[] { SpinnerAdapter.class }, 
				new SpinnerAdapterProxy(adapter));
	}
	
	protected class SpinnerAdapterProxy implements InvocationHandler {
		protected SpinnerAdapter adapter;
		protected Method getViewMethod;
		
		protected SpinnerAdapterProxy(SpinnerAdapter adapter) {
			this.adapter = adapter;
			try {
				// Looked up once so that invoke can compare each intercepted Method against it.
				this.getViewMethod = SpinnerAdapter.class.getMethod(
						"getView", int.class, View.class, ViewGroup.class);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}			
		}
		
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			try {
				// The Integer cast runs only after the method has matched getView, so other calls
				// are never cast. For example, getView(-1, ...) returns the prompt view, while
				// getView(2, ...) goes to the wrapped adapter.
				if (method.equals(getViewMethod) && (Integer) args[0] < 0) {
					return getView((Integer) args[0], (View) args[1], (ViewGroup) args[2]);
				} else {
					return method.invoke(adapter, args);
				}
			} catch (InvocationTargetException e) {
				// Unwraps the reflective wrapper so callers see the adapter's own exception.
				throw e.getTargetException();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		private View getView(int position, View convertView, ViewGroup parent) {
			if (position < 0) {
				// Inflated fresh on every call, so convertView is ignored in this branch, and the
				// text is the spinner's prompt.
				TextView prompt = (TextView) LayoutInflater.from(getContext())
						.inflate(android.R.layout.simple_spinner_item, parent, false);
				prompt.setText(getPrompt());
				return prompt;
			} else {
				return adapter.getView(position, convertView, parent);
			}
		}
		
	}
}
