package com.raldania.ipsnap.data

import com.raldania.ipsnap.generated.model.ClaimBasis
import com.raldania.ipsnap.generated.model.Favorite

/** True when the favorite is claimed on a patentee basis. */
val Favorite.isOwnedAsset: Boolean get() = claimBasis == ClaimBasis.patentee

/** True when the favorite is claimed on an inventor basis. */
val Favorite.isCreditedWork: Boolean get() = claimBasis == ClaimBasis.inventor
