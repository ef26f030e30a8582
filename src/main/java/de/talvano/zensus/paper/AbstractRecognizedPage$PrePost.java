package de.talvano.zensus.paper;
