/*
 * Wraps a native editing program handle and forwards clip edits, save and load, export and
 * thumbnail calls to YKVideoEditorNativeLib only while that handle is nonzero, returning null, 0
 * or false otherwise. A Java list mirrors the clip order so allClips needs no native call, and
 * adding, inserting, replacing, removing or clearing clips also updates each clip's program
 * reference. setDelegate registers a native delegate handle and attaches it to the program, and
 * release frees both handles, after which every call on the object is a no-op.
 */
package com.youku.ykvideoeditor;

import java.util.ArrayList;

public class YKVideoEditorProgram
{
	/**
	 * Native program handle, where 0 means none; every method checks it before touching native
	 * code.
	 */
	private long _pProgram;
	/**
	 * Native delegate handle from SetProgramDelegate, freed when replaced in setDelegate and in
	 * release.
	 */
	private long _pDelegate;
	/**
	 * Java mirror of the clip order, updated by the edit methods even when no native program
	 * exists.
	 */
	private ArrayList<YKVideoEditorClip> clips;
	
	/**
	 * Callback set handed to native code through setDelegate, covering export progress and
	 * thumbnail results.
	 */
	public interface YKVideoEditorProgramDelegate
	{
		void programDidExportTo(String strPath, int iResult);
		void programIsExportingTo(String strPath, float fProgress);
		void programWillExportTo(String strPath);
		
		void programImageGeneratorGetThumb(int i, int width, int height, byte[] bytes, int size);
	}
	
	public YKVideoEditorProgram(long program)
	{
		_pProgram = 0;
		_pDelegate = 0;
		clips = new ArrayList<YKVideoEditorClip>();
		
		_pProgram = program;
	}
	
	public void setDelegate(YKVideoEditorProgramDelegate delegate)
	{
		long oldDelegate = _pDelegate;
		if(_pDelegate!=0)
		{
			_pDelegate = 0;
		}
		
		// Any previous delegate handle is replaced, and released once the new one is attached.
		// The export delegate is attached only when a native program already exists.
		_pDelegate = YKVideoEditorNativeLib.SetProgramDelegate(delegate);
		
		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.SetExportDelegate(_pProgram, _pDelegate);
		}
		if(oldDelegate!=0)
		{
			YKVideoEditorNativeLib.ReleaseResource(oldDelegate, "program_delegate_release");
		}
	}
	
	/**
	 * Swaps the handle without releasing the previous one or reattaching the delegate to the new
	 * one.
	 */
	public void setInternalProgram(long internalProgram)
	{
		_pProgram = internalProgram;
	}
	
	public long internalProgram()
	{
		return _pProgram;
	}
	
	public String ProgramPath()
	{
		if(_pProgram!=0)
		{
			return YKVideoEditorNativeLib.GetProgramPath(_pProgram);
		}
		
		return null;
	}
	
	public void setProgramName(String name)
	{
		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.SetProgramName(_pProgram, name);
		}
	}
	
	public String programName()
	{
		if(_pProgram!=0)
		{
			return YKVideoEditorNativeLib.GetProgramName(_pProgram);
		}
		
		return null;
	}
	
	public double duration()
	{
		if(_pProgram!=0)
		{
			return YKVideoEditorNativeLib.GetPrgDuration(_pProgram);
		}
		
		return 0;
	}
	
	/**
	 * Native Save reports success as 0, and with no handle iRet stays -1, so the result is false.
	 */
	public boolean save()
	{
		int iRet = -1;
		if(_pProgram!=0)
		{
			iRet = YKVideoEditorNativeLib.Save(_pProgram);
		}
		
		return 0==iRet?true:false;
	}
	
	/**
	 * Uses the same 0-means-success rule as save.
	 */
	public boolean load()
	{
		int iRet = -1;
		
		if(_pProgram!=0)
		{
			iRet = YKVideoEditorNativeLib.Load(_pProgram);
		}
		
		return 0==iRet?true:false;
	}
	
	public void close()
	{
		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.Close(_pProgram);
		}
	}

	public void addClip(YKVideoEditorClip clip)
	{
		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.AddClip(_pProgram, clip.internalClip());
		}
		
		clip.setProgram(this);
		clips.add(clip);
	}

	public void removeClip(YKVideoEditorClip clip)
	{
		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.RemoveClip(_pProgram, clip.internalClip());
		}
		
		clip.setProgram(null);
		clips.remove(clip);
	}

	/**
	 * The clip is put at afterClip's current index in the mirror, which shifts afterClip one place
	 * later; if afterClip is absent, indexOf gives -1 and add throws IndexOutOfBoundsException.
	 */
	public void insertClip(YKVideoEditorClip clip, YKVideoEditorClip afterClip)
	{
		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.InsertClip(_pProgram, clip.internalClip(), afterClip.internalClip());
		}
		
		clip.setProgram(this);
		clips.add(clips.indexOf(afterClip), clip);
	}

	/**
	 * Positions swap only when both clips are in the mirror, and program references stay as they
	 * are because both clips remain in the program.
	 */
	public void exchangeClip(YKVideoEditorClip clipA, YKVideoEditorClip clipB)
	{
		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.ExchangeClip(_pProgram, clipA.internalClip(), clipB.internalClip());
		}
		
		int indexA = clips.indexOf(clipA);
		int indexB = clips.indexOf(clipB);
		if(indexA>=0 && indexB>=0)
		{
			clips.set(indexB, clipA);
			clips.set(indexA, clipB);
		}
	}

	/**
	 * The two program references change even when targetClip is not in the list, and in that case
	 * the list itself is left unchanged.
	 */
	public void replaceClip(YKVideoEditorClip targetClip, YKVideoEditorClip souceClip)
	{
		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.ReplaceClip(_pProgram, targetClip.internalClip(), souceClip.internalClip());
		}
		
		souceClip.setProgram(this);
		targetClip.setProgram(null);
		
		if(clips.indexOf(targetClip)>=0)
		{
			clips.set(clips.indexOf(targetClip), souceClip);
		}
	}

	/**
	 * Returns a shallow copy, so callers can reorder it without changing the mirror, though the
	 * clip objects are shared.
	 */
	public ArrayList<YKVideoEditorClip> allClips()
	{
		ArrayList<YKVideoEditorClip> nClips = new ArrayList<YKVideoEditorClip>();
		for(YKVideoEditorClip clip : clips)
		{
			nClips.add(clip);
		}
		
		return nClips;
	}

	public void clearClips()
	{
		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.DeleteAllClips(_pProgram);
		}

		for(YKVideoEditorClip clip : clips)
		{
			clip.setProgram(null);
		}

		clips.clear();
	}

	/**
	 * Unlike save and load, success here is a native result of 1, and the default of -1 still maps
	 * to false.
	 */
	public boolean exportTo(String strSavePath)
	{
		int iRet = -1;
        
		if(_pProgram!=0)
		{
			iRet = YKVideoEditorNativeLib.Export(_pProgram, strSavePath);
		}

		return 1==iRet?true:false;
	}

	public boolean isExporting()
	{
		boolean bRet = false;
	    
		if(_pProgram!=0)
		{
			bRet =(1==YKVideoEditorNativeLib.IsExporting(_pProgram)?true:false);
		}
	    
		return bRet;
	}

	public void cancelExport()
	{
		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.CancelExport(_pProgram);
		}
	}

	/**
	 * Clips are cleared while the handle is still valid so DeleteAllClips reaches native code, and
	 * zeroing both handles means a second release makes no native calls.
	 */
	public void release()
	{
		clearClips();
	    
		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.ReleaseResource(_pProgram, "program_release");
			_pProgram = 0;
		}

		if(_pDelegate!=0)
		{
			YKVideoEditorNativeLib.ReleaseResource(_pDelegate, "program_delegate_release");
			_pDelegate = 0;
		}
	}
	
	public byte[] getThumbnail(double dTime)
	{
		if(_pProgram!=0)
		{
			return YKVideoEditorNativeLib.GetSingleThumbnail(_pProgram, dTime);
		}
		
		return null;
	}
	
	public void generateThumbs(int i, double dTotalTime)
	{
		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.GenerateThumbs(_pProgram, i, dTotalTime);
		}
	}
	
	/**
	 * For example, 1279x719 becomes 1280x720; rounding happens even without a handle, but the
	 * values are then discarded.
	 */
	public void setResolution(int width, int height)
	{
		// round odd dimensions up to the next even value
		if(0 != width%2)
		{
			width += 1;
		}
		
		if(0 != height%2)
		{
			height += 1;
		}

		if(_pProgram!=0)
		{
			YKVideoEditorNativeLib.SetResolution(_pProgram, width, height);
		}
	}
}
