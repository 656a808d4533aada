package com.evritix.reader.screen.main
