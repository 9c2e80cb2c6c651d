/*
 * Converts between an SRT-style subtitle file and a list of LyricBean entries. parseFile reads
 * each "start --> end" time line and the one text line after it into an entry, splitting an
 * optional speaker prefix at "》". writeFile copies the original file line by line and swaps the
 * text line after each time line for the entry at the same position, so the list must keep the
 * file's cue order. parseStrToTime turns the time stamps into milliseconds for parsing.
 */
package com.youku.app.wanju.record.lyric;

import android.text.TextUtils;

import com.youku.base.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LyricParse {
    private final static String TAG = "record";

    /**
     * Returns null for an empty path, but an empty or partly filled list when the file can't be
     * opened or reading fails.
     */
    public static ArrayList<LyricBean> parseFile(String filePath) {
        ArrayList<LyricBean> list = null;
        if (TextUtils.isEmpty(filePath)) {
            return list;
        }
        list = new ArrayList<LyricBean>();

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(filePath));
            String tempStr;
            // Holds the last speaker seen, so a later entry with no "》" still gets it as its
            // speaker hint.
            String tempSpeak = "";
            LyricBean tempBean = null;
            String[] strs = null;
            while ((tempStr = reader.readLine()) != null) {
                // The arrow must come after at least one character; a line starting with it is not
                // treated as a time line.
                if (tempStr.indexOf("-->") > 0) {
                    tempBean = new LyricBean();
                    strs = tempStr.split("-->");
                    if (strs.length == 2) {
                        tempBean.setStartTime(parseStrToTime(strs[0].trim()));
                        tempBean.setEndTime(parseStrToTime(strs[1].trim()));
                    } else {
                        // Dropping the bean means the text line after a malformed time line is
                        // skipped too.
                        tempBean = null;
                    }
                } else if (tempBean != null) {
                    // Only the first line after a time line is kept; tempBean is reset below, so
                    // further text lines and blank lines are ignored until the next time line.
                    if (tempStr.indexOf("》") > 0) {
                        strs = tempStr.split("》");
                        tempSpeak = strs[0];
                        tempBean.setSpeaker(strs[0]);
                        // For "Ann》" the split drops the trailing empty part, leaving one element,
                        // so the speaker name also becomes the info.
                        if (strs.length < 2) {
                            tempBean.setInfo(strs[0]);
                        } else {
                            tempBean.setInfo(strs[1]);
                        }
                    } else {
                        tempBean.setInfo(tempStr);
                    }
                    tempBean.setSpeakerHint(tempSpeak);
                    list.add(tempBean);
                    tempBean = null;
                }
            }
        } catch (FileNotFoundException e) {
            Logger.e(TAG, "lyric file is null");
            e.printStackTrace();
        } catch (IOException e1) {
            Logger.e(TAG, "lyric file io exception");
            e1.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Returns false for any empty argument or I/O failure; otherwise true once the whole original
     * has been copied.
     */
    public static boolean writeFile(String oriPath,
                                    String distFile,
                                    List<LyricBean> list) {
        boolean ret = true;
        if (TextUtils.isEmpty(oriPath) || TextUtils.isEmpty(distFile) || list == null || list.isEmpty()) {
            return false;
        }
        File file = new File(distFile);
        File parent = file.getParentFile();
        if (!parent.exists() || !parent.isDirectory()) {
            parent.mkdirs();
        }

        BufferedReader reader = null;
        BufferedWriter writer = null;

        try {
            reader = new BufferedReader(new FileReader(oriPath));
            writer = new BufferedWriter(new FileWriter(distFile));
            String tempStr;
            boolean isLyric = false;
            int index = 0;
            while ((tempStr = reader.readLine()) != null) {
                // Lines are copied unchanged until a time line sets isLyric; once every list entry
                // has been used, all remaining lines are copied as they are.
                if (!isLyric || list.size() <= index) {
                    if (tempStr.indexOf("-->") > 0) {
                        isLyric = true;
                    }
                    writer.write(tempStr);
                    writer.newLine();
                } else {
                    // the line after a time line is replaced by the edited lyric
                    if (tempStr.indexOf("》") > 0) {
                        // The speaker form is written only when the original line had one, so
                        // "Ann》hi" becomes the entry's speaker, "》" and its edited info.
                        String hint = list.get(index).getSpeaker() + "》"
                                + list.get(index).getInfo();
                        writer.write(hint);
                    } else {
                        writer.write(list.get(index).getInfo());
                    }
                    writer.newLine();
                    // Clearing the flag limits the replacement to one line per cue.
                    isLyric = false;
                    index++;
                }
            }
        } catch (FileNotFoundException e) {
            Logger.e(TAG, "lyric file is null");
            e.printStackTrace();
            ret = false;
        } catch (IOException e1) {
            Logger.e(TAG, "lyric file io exception");
            e1.printStackTrace();
            ret = false;
        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A failure in flush or close also makes the result false.
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Example: "00:01:02,500" gives 0 + 60000 + 2000 + 500 = 62500 ms. A stamp without exactly
     * three colon parts yields 0, and seconds without a comma part add nothing.
     */
    private static int parseStrToTime(String timeStr) {
        int time = 0;
        String[] strs = timeStr.split(":");
        if (strs.length == 3) {
            time += Integer.parseInt(strs[0]) * 60 * 60 * 1000;
            time += Integer.parseInt(strs[1]) * 60 * 1000;
            String[] strs2 = strs[2].split(",");
            if (strs2.length == 2) {
                time += Integer.parseInt(strs2[0]) * 1000;
                time += Integer.parseInt(strs2[1]);
            }
        }
        return time;
    }
}
