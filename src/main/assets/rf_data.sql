-- rf_data: 页面通过 dataList 存取的杂项数据
CREATE TABLE IF NOT EXISTS rf_data (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, content TEXT, create_time INTEGER);
