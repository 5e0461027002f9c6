/*
 * Animates a ProgressBar between two values: each frame sets start + (end - start) *
 * interpolatedTime, truncated to int. For example, start 20 and end 80 at time 0.5 give 50.
 */
package com.oblevex.justinmobile.obscured;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation
{
  private ProgressBar progressBar;
  private float endValue;
  private float startValue;
  
  public ProgressBarAnimation(ProgressBar progressBar, float start, float end) {
    this.progressBar = progressBar;
    
    startValue = start;
    endValue = end;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    super.applyTransformation(interpolatedTime, t);
    float value = startValue + (endValue - startValue) * interpolatedTime;
    progressBar.setProgress((int) value);
  }
}
