// Stand-in for RoundedBottomSheet (not served here): a plain material bottom sheet fragment; the rounded corners are cosmetic and left out.
package com.deishelon.roundedbottomsheet

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class RoundedBottomSheetDialogFragment : BottomSheetDialogFragment()
