package com.raldania.ipsnap.feature.patents
