/*
 * Screen for choosing which log tags are written and whether logging to a file is on. It builds
 * one checkable row per LogTag before MAX_LOG_TAG, taken from the logger's current settings. Row
 * taps and the select-all box change only those rows. Nothing reaches the logger until the save
 * button applies the tag states, optionally deletes the log file, sets file logging from its box
 * and closes the screen.
 */
package com.garverix.baidu.utils;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garverix.baidu.App;
import com.garverix.baidu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogActivity extends ListActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private ListView listView = null;
	private List<LogFileItem> logItems = null;
	private LogFileAdapter adapter;
	private CheckBox chooseCheckBox = null;
	private CheckBox saveFileCheckBox = null;
	private CheckBox deleteFileCheckBox = null;
	private Button saveButton = null;
	private int logCount = 0;
	private FileLogger logger = null;
	private App app = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.log_file);
        
        listView = getListView();
        listView.setOnItemClickListener(this);
        
        chooseCheckBox = (CheckBox)findViewById(R.id.log_choose);
        saveFileCheckBox = (CheckBox)findViewById(R.id.log_savefile);
        saveButton = (Button)findViewById(R.id.log_save);
        deleteFileCheckBox = (CheckBox)findViewById(R.id.log_deletefile);
        
        app = (App)getApplication();
        logger = app.getLogger();

        logItems = new ArrayList<LogFileItem>();
        // Rows are added in enum order, so a row's index equals its tag's ordinal; saving looks
        // rows up by ordinal and relies on this.
        for (LogTag logTag:LogTag.values()) {
        	if (logTag == LogTag.MAX_LOG_TAG) {
        		// MAX_LOG_TAG ends the list, so neither it nor any later constant gets a row.
        		break;
        	}
        	LogFileItem item = new LogFileItem();
        	item.fileName = logTag.name();
        	item.checked = logger.isTagEnabled(logTag);
        	logCount++;
        	logItems.add(item);
        }

        saveFileCheckBox.setChecked(logger.isEnabled());
        
        saveFileCheckBox.setOnClickListener(this);
        chooseCheckBox.setOnClickListener(this);
        saveButton.setOnClickListener(this);
  
        adapter =new LogFileAdapter(logItems, this);
		listView.setAdapter(adapter);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(logItems.get(position).checked){
			logItems.get(position).checked=false;
		}else{
			logItems.get(position).checked=true;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0 ) {
			finish();
		}
		// Returning false reports the key as not consumed.
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == chooseCheckBox.getId()) {
			if (chooseCheckBox.isChecked()) {
				for (int i=0;i<logCount;i++) {
					logItems.get(i).checked = true;
				}
			} else {
				for (int i=0;i<logCount;i++) {
					logItems.get(i).checked = false;
				}
			}
			adapter.notifyDataSetChanged();
		}

		if (view.getId() == saveButton.getId()) {
			for (LogTag logTag:LogTag.values()) {
	        	if (logTag == LogTag.MAX_LOG_TAG) {
	        		break;
	        	}
				logger.setTagEnabled(logTag, logItems.get(logTag.ordinal()).checked);
			}
			
			if (deleteFileCheckBox.isChecked()) {
				// File logging is switched off around the delete and switched back on only if it
				// was on before.
				boolean enabled = false;
				if (logger.isEnabled()) {
					logger.setEnabled(false);
					enabled = true;
				}
				(new File(logger.getFilePath())).delete();
				if (enabled) {
					logger.setEnabled(enabled);
				}
			}

			// This runs after the delete, so the box decides the final state whatever the delete
			// step restored.
			logger.setEnabled(saveFileCheckBox.isChecked());
			
			finish();
		}
	}
}
