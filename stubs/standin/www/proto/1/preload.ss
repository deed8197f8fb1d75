sample preload
