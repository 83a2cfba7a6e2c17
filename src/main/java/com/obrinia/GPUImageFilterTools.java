/*
 * Maps each FilterType to a ready GPUImage filter with fixed settings, so a caller only picks a
 * type and gets a filter back. createFilterForType builds a new filter object on every call, and
 * nothing is cached or shared between calls. Most types are one library filter with one strength
 * value. I_EARLYBIRD and I_NASHVILLE instead set up a tone curve or a levels filter after
 * construction. OnGpuImageFilterChosenListener is the callback shape for handing a chosen filter
 * on, and FilterAdjuster wraps one filter.
 */
package com.obrinia;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * Builds the photo filters offered by ImageFilter. Every type uses a different filter class,
 * because ImageFilter only switches filters when the class changes.
 */
public class GPUImageFilterTools {
	
	/**
	 * Every constant must have a case in createFilterForType, or asking for it throws
	 * IllegalStateException.
	 */
	public enum FilterType {
		I_RISE, I_HUDSON, I_VALENCIA, I_XPROII, I_SIERRA, I_LOMO, I_EARLYBIRD, I_SUTRO,
		I_TOASTER, I_BRANNAN, I_INKWELL, I_WALDEN, I_HEFE, I_NASHVILLE, I_1977, I_LORDKELVIN
	}
	
	public interface OnGpuImageFilterChosenListener {
		void onGpuImageFilterChosenListener(GPUImageFilter filter);
	}
	
	/**
	 * Returns a new filter on each call, so two calls for the same type give two independent
	 * objects.
	 */
	public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
		switch (type) {
		case I_RISE:
			// Brighter, soft glow.
			return new GPUImageBrightnessFilter(0.1f);
		case I_HUDSON:
			// Cool blue cast.
			return new GPUImageRGBFilter(0.9f, 1.0f, 1.15f);
		case I_VALENCIA:
			// Light warm vintage tint.
			return new GPUImageSepiaFilter(0.3f);
		case I_XPROII:
			// Dark edges around the centre.
			return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
		case I_SIERRA:
			// A negative distance lightens towards white: a faded, soft look.
			return new GPUImageHazeFilter(-0.15f, 0.0f);
		case I_LOMO:
			// In GPUImage a contrast of 1.0 leaves the picture unchanged, and each level's
			// distance from middle grey is multiplied by the value. At 1.5 an input of 0.7
			// therefore comes out as 0.8.
			return new GPUImageContrastFilter(1.5f);
		case I_EARLYBIRD: {
			// Faded blacks and highlights, a little warmer.
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			// Each point maps an input level (x) to an output level (y). Black 0.0 becomes 0.08,
			// middle 0.5 becomes 0.52 and white 1.0 becomes 0.92, which narrows the range.
			filter.setRgbCompositeControlPoints(new PointF[] {new PointF(0.0f, 0.08f), new PointF(0.5f, 0.52f), new PointF(1.0f, 0.92f)});
			// Red midtones rise from 0.5 to 0.56 and blue midtones fall to 0.44, with the black
			// and white ends untouched, which tips the middle tones warm.
			filter.setRedControlPoints(new PointF[] {new PointF(0.0f, 0.0f), new PointF(0.5f, 0.56f), new PointF(1.0f, 1.0f)});
			filter.setBlueControlPoints(new PointF[] {new PointF(0.0f, 0.0f), new PointF(0.5f, 0.44f), new PointF(1.0f, 1.0f)});
			return filter;
		}
		case I_SUTRO:
			// Darker highlights for a dim, moody picture.
			return new GPUImageHighlightShadowFilter(0.0f, 0.5f);
		case I_TOASTER:
			// Part-way to an orange toned picture.
			return new GPUImageMonochromeFilter(0.4f, new float[] {1.0f, 0.6f, 0.3f, 1.0f});
		case I_BRANNAN:
			// Saturation 1.0 leaves colour as it is and 0.0 is grey, so 0.5 keeps half the colour.
			return new GPUImageSaturationFilter(0.5f);
		case I_INKWELL:
			return new GPUImageGrayscaleFilter();
		case I_WALDEN:
			// Brighter, washed out.
			return new GPUImageExposureFilter(0.3f);
		case I_HEFE:
			// Deeper midtones.
			return new GPUImageGammaFilter(1.3f);
		case I_NASHVILLE: {
			// Raised red and blue blacks give pink-purple shadows.
			GPUImageLevelsFilter filter = new GPUImageLevelsFilter();
			// The arguments are input min, mid (gamma), input max, output min and output max. Only
			// the output minimum moves, so a red of 0.0 comes out as 0.15.
			filter.setRedMin(0.0f, 1.0f, 1.0f, 0.15f, 1.0f);
			filter.setBlueMin(0.0f, 1.0f, 1.0f, 0.1f, 1.0f);
			return filter;
		}
		case I_1977:
			// Rosy and faded. Each group of four is one output channel from r, g, b, a; alpha 1
			// adds the last value.
			return new GPUImageColorMatrixFilter(1.0f, new float[] {
					0.9f, 0.0f, 0.0f, 0.12f,
					0.0f, 0.85f, 0.0f, 0.05f,
					0.0f, 0.0f, 0.85f, 0.08f,
					0.0f, 0.0f, 0.0f, 1.0f});
		case I_LORDKELVIN:
			// Warmer than daylight (5000).
			return new GPUImageWhiteBalanceFilter(7000.0f, 0.0f);
		default:
			// Every current constant has a case, so this line is reached only by a constant added
			// without one. A null type throws NullPointerException at the switch before getting
			// here.
			throw new IllegalStateException("No filter of type " + type);
		}
	}
	
	/**
	 * Holds the filter now shown. ImageFilter makes one for each filter it applies.
	 */
	public static class FilterAdjuster {
		
		private final GPUImageFilter filter;
		
		public FilterAdjuster(final GPUImageFilter filter) {
			this.filter = filter;
		}
	}
}
