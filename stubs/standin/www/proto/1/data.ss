sample data
