/*
 * Lazily builds a single process-wide manager rooted at a directory on external storage and wraps
 * the handles of its native manager in YKVideoEditorProgram objects. When the native manager
 * handle is 0, the listing, creating and deleting methods return empty or null, or do nothing.
 */
package com.youku.ykvideoeditor;

import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;

public class YKVideoEditorProgramManager 
{
	/**
	 * volatile makes the double-checked locking publish a fully constructed instance to other
	 * threads.
	 */
	private static volatile YKVideoEditorProgramManager instance;
	private int CYKVideoEditorCreated = 0;
	private long _pProgramMgrAddr;
	
	private long _pInternalProgram;
	
	public static YKVideoEditorProgramManager defaultProgramManager()
	{
		if(null==instance)
		{
			synchronized(YKVideoEditorProgramManager.class)
	        {                   //when more than two threads run into the first null check same time, to avoid instanced more than one time, it needs to be checked again.
	        	if(null==instance)
	        	{
	        		String path = Environment.getExternalStorageDirectory().toString() + "/ykvideoeditor";//编辑器下的缓存地址
	        		Log.i("Path", path);
	        		instance = new YKVideoEditorProgramManager(path);
	        	}
	        }
		}
		
		return instance;
	}
	
	private YKVideoEditorProgramManager(String strStorePath)
	{
		_pProgramMgrAddr = 0;
		
		_pInternalProgram = 0;
		
		// A native manager is created only for a non-empty path, and otherwise the handle stays 0.
		if(null!=strStorePath && !"".equals(strStorePath))
		{
			_pProgramMgrAddr = YKVideoEditorNativeLib.CreateCYKVideoEditorProgramManager(strStorePath);
			Log.i("YKVideoProgram_java", "initWithStorePath---programMgrAddr: " + _pProgramMgrAddr);
		}
	}
	
	public String storePath()
	{
		String strStorePath = null;
		
		if(_pProgramMgrAddr!=0)
		{
			strStorePath = YKVideoEditorNativeLib.GetStorePath(_pProgramMgrAddr);
		}
		
		return strStorePath;
	}
	
	public ArrayList<YKVideoEditorProgram> programs()
	{
		ArrayList<YKVideoEditorProgram> pList = new ArrayList<YKVideoEditorProgram>();
		
		if(_pProgramMgrAddr!=0)
		{
			// Each call makes new wrappers, so two calls give distinct objects for the same native
			// program, each with an empty clip list and no delegate.
			long[] p = YKVideoEditorNativeLib.GetPrograms(_pProgramMgrAddr);
		    
			for(int i=0;i<p.length;i++)
			{
				YKVideoEditorProgram program = new YKVideoEditorProgram(p[i]);
				pList.add(program);
			}
		}
		
		return pList;
	}
	
	/**
	 * Returns null when there is no manager or when native creation returns 0.
	 */
	public YKVideoEditorProgram createProgram()
	{
		long p =0;
		
		if(_pProgramMgrAddr!=0)
		{
			p = YKVideoEditorNativeLib.CreateProgram(_pProgramMgrAddr);
		
			if(p!=0)
			{
				YKVideoEditorProgram program = new YKVideoEditorProgram(p);
				return program;
			}
		}

		return null;
	}
	
	/**
	 * The native delete runs before the wrapper frees its clips and handles, and with no manager
	 * not even release happens.
	 */
	public void deleteProgram(YKVideoEditorProgram program)
	{
		if(_pProgramMgrAddr!=0)
		{
			YKVideoEditorNativeLib.DeleteProgram(_pProgramMgrAddr, program.internalProgram());
			program.release();
		}
	}
}
