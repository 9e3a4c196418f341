package com.ixvavel.equacidobase.database;

import android.app.Activity;

import com.ixvavel.equacidobase.R;

import org.xml.sax.InputSource;

public class DatabaseMgr {
	
	private Activity _activity = null;
	/**
	 * Static: all instances share and overwrite this one source.
	 */
	private static InputSource _xmlDocument = null;
	
	public DatabaseMgr(Activity activity){
		_activity = activity;
		
		setXmlDocumentObject();
	}
	
	private void setXmlDocumentObject(){
		try {
			if (_xmlDocument != null) {
				_xmlDocument.getByteStream().close();
			}
			_xmlDocument = new InputSource(_activity.getResources().openRawResource(R.raw.database));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public InputSource getXmlDocumentObject(){
		// Reopened on every call, since a parser consumes the stream and cannot read it twice. The
		// previous stream is closed first.
		setXmlDocumentObject();
		return _xmlDocument;
	}
}
