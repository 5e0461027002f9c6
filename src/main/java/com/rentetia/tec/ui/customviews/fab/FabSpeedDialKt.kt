package com.rentetia.tec.ui.customviews.fab
