/*
 * Wraps the RenderScript script "threshold", loaded from a raw resource in the app package, and
 * exposes its exported slots to Java. Each setter or bind call writes one value to the script by
 * slot index and keeps a Java copy, which is what the matching getter returns. Values are never
 * read back from the script. Callers set the sizes and radius, bind the pixel allocations and the
 * two blur scripts, then call invoke_filter, which runs with whatever was written before it.
 */
package com.ixtanex.uhome.blurglass;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ScriptC_threshold extends ScriptC {
   private static final String __rs_resource_name = "threshold";
   // Constructor
   public  ScriptC_threshold(RenderScript rs) {
       // Looks up the raw resource id by name in the application's own package; getIdentifier
       // returns 0 when no such resource exists.
       this(rs,
            rs.getApplicationContext().getResources(),
            rs.getApplicationContext().getResources().getIdentifier(
               __rs_resource_name, "raw", rs.getApplicationContext().getPackageName()));
   }

   public  ScriptC_threshold(RenderScript rs, Resources resources, int id) {
       super(rs, resources, id);
   }

   private FieldPacker __rs_fp_I32;
   private FieldPacker __rs_fp_SCRIPT;
   private final static int mExportVarIdx_height = 0;
   private int mExportVar_height;
   /**
    * Writes slot 0 first and then updates the cached copy, so get_height reflects only values sent
    * through this setter and starts at 0.
    */
   public synchronized void set_height(int v) {
       setVar(mExportVarIdx_height, v);
       mExportVar_height = v;
   }

   public int get_height() {
       return mExportVar_height;
   }

   private final static int mExportVarIdx_width = 1;
   private int mExportVar_width;
   public synchronized void set_width(int v) {
       setVar(mExportVarIdx_width, v);
       mExportVar_width = v;
   }

   public int get_width() {
       return mExportVar_width;
   }

   private final static int mExportVarIdx_radius = 2;
   private int mExportVar_radius;
   public synchronized void set_radius(int v) {
       setVar(mExportVarIdx_radius, v);
       mExportVar_radius = v;
   }

   public int get_radius() {
       return mExportVar_radius;
   }

   private final static int mExportVarIdx_InPixel = 3;
   private Allocation mExportVar_InPixel;
   /**
    * Slot 3 receives the allocation as given, and passing null clears the script's binding for
    * that slot as well as the cached reference.
    */
   public void bind_InPixel(Allocation v) {
       mExportVar_InPixel = v;
       if (v == null) bindAllocation(null, mExportVarIdx_InPixel);
       else bindAllocation(v, mExportVarIdx_InPixel);
   }

   public Allocation get_InPixel() {
       return mExportVar_InPixel;
   }

   private final static int mExportVarIdx_OutPixel = 4;
   private Allocation mExportVar_OutPixel;
   public void bind_OutPixel(Allocation v) {
       mExportVar_OutPixel = v;
       if (v == null) bindAllocation(null, mExportVarIdx_OutPixel);
       else bindAllocation(v, mExportVarIdx_OutPixel);
   }

   public Allocation get_OutPixel() {
       return mExportVar_OutPixel;
   }

   private final static int mExportVarIdx_ScratchPixel1 = 5;
   private Allocation mExportVar_ScratchPixel1;
   public void bind_ScratchPixel1(Allocation v) {
       mExportVar_ScratchPixel1 = v;
       if (v == null) bindAllocation(null, mExportVarIdx_ScratchPixel1);
       else bindAllocation(v, mExportVarIdx_ScratchPixel1);
   }

   public Allocation get_ScratchPixel1() {
       return mExportVar_ScratchPixel1;
   }

   private final static int mExportVarIdx_ScratchPixel2 = 6;
   private Allocation mExportVar_ScratchPixel2;
   public void bind_ScratchPixel2(Allocation v) {
       mExportVar_ScratchPixel2 = v;
       if (v == null) bindAllocation(null, mExportVarIdx_ScratchPixel2);
       else bindAllocation(v, mExportVarIdx_ScratchPixel2);
   }

   public Allocation get_ScratchPixel2() {
       return mExportVar_ScratchPixel2;
   }

   private final static int mExportVarIdx_vBlurScript = 7;
   private Script mExportVar_vBlurScript;
   /**
    * Slots 7 and 8 hold references to other Script objects rather than plain numbers, written
    * through the same setVar path.
    */
   public synchronized void set_vBlurScript(Script v) {
       setVar(mExportVarIdx_vBlurScript, v);
       mExportVar_vBlurScript = v;
   }

   public Script get_vBlurScript() {
       return mExportVar_vBlurScript;
   }

   private final static int mExportVarIdx_hBlurScript = 8;
   private Script mExportVar_hBlurScript;
   public synchronized void set_hBlurScript(Script v) {
       setVar(mExportVarIdx_hBlurScript, v);
       mExportVar_hBlurScript = v;
   }

   public Script get_hBlurScript() {
       return mExportVar_hBlurScript;
   }

   private final static int mExportVarIdx_CMD_FINISHED = 9;
   /**
    * Slot 9 has no setter here, so the cached value stays 1, matching const_CMD_FINISHED, and the
    * getter always returns 1.
    */
   private int mExportVar_CMD_FINISHED = 1;

   public final static int const_CMD_FINISHED = 1;
   public int get_CMD_FINISHED() {
       return mExportVar_CMD_FINISHED;
   }

   private final static int mExportFuncIdx_filter = 0;

   /**
    * Runs exported function 0 with no arguments, using the slot values and allocations already
    * written.
    */
   public void invoke_filter() {
       invoke(mExportFuncIdx_filter);
   }

}
